/*
 * A row of one-character EditText boxes for typing a code, configured from XML attributes. The
 * attribute constructor reads the settings and builds codeLength boxes with spacer views between
 * them. currentIndex is the state shared by the listeners: onTextChanged moves it forward when a
 * box gets a character, and onKey moves it back when delete is pressed on an empty box.
 * onInterceptTouchEvent takes every touch away from the boxes, so onTouch only reopens the
 * keyboard on the current box. verificationCode reads all boxes back as one string.
 */
package com.belnerel.bk.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.belnerel.bk.R.styleable
import com.shengyi.bk.R

class CodeView : LinearLayout, TextWatcher, View.OnKeyListener, View.OnTouchListener {

    private lateinit var context: Context
    private val defaultTextColor = Color.BLACK//输入框默认字体颜色
    private var codeLength: Int = 0//验证码长度
    private var itemWidth: Int = 0//输入框之间分割线的宽度
    private var itemSize: Int = 0//输入框大小
    private var textSize: Float = 0.toFloat()//验证码字体大小
    private var codeTextColor: Int = 0//验证码字体颜色
    private var inputType: Int = 2//输入框输入类型
    /**
     * Index into editTexts of the box that should hold focus, kept between 0 and codeLength - 1 by
     * the checks in onTextChanged and onKey.
     */
    private var currentIndex: Int = 0//当前输入索引
    private var editLayoutParams: LinearLayout.LayoutParams? = null//输入框布局
    private var dividerLayoutParams: LinearLayout.LayoutParams? = null//分割线布局
    private var editBackground: Drawable? = null//验证码输入框背景
    /**
     * Boxes in display order only; spacer views are not in this list, so its indices differ from
     * the layout's child indices.
     */
    private val editTexts = ArrayList<EditText>()

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        this.context = context

        // Attributes are read by index, each with a fallback, e.g. 4 boxes and a 50 px box size
        // when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attrs, styleable.CodeView)

        codeLength = typedArray.getInteger(0, 4)

        itemWidth = typedArray.getDimensionPixelSize(1, 20)

        itemSize = typedArray.getDimensionPixelSize(5, 50)

        textSize = typedArray.getInteger(3, 20).toFloat()

        codeTextColor = typedArray.getColor(2, defaultTextColor)

        inputType = typedArray.getInteger(4, 2)

        typedArray.recycle()

        // Boxes are square, itemSize by itemSize; spacers are itemWidth wide and as tall as a box.
        // Each params object is shared by all boxes or all spacers.
        editLayoutParams = LinearLayout.LayoutParams(itemSize, itemSize)

        dividerLayoutParams = LinearLayout.LayoutParams(itemWidth, itemSize)

        editBackground = ContextCompat.getDrawable(context, R.drawable.bg_code_edit)

        //初始化验证码输入框
        initEditTexts()
        // Works with onInterceptTouchEvent returning true: a touch on any box arrives here instead
        // of at the box.
        this.setOnTouchListener(this)

    }

    private fun initEditTexts() {
        for (i in 0 until codeLength) {
            val editText = EditText(context)
            editText.isCursorVisible = false
            editText.setOnKeyListener(this)
            editText.textSize = textSize
            editText.setTextColor(codeTextColor)
            editText.inputType = inputType
            editText.setPadding(0, 0, 0, 0)
            // One character per box, which lets onTextChanged treat any insertion as a finished
            // box.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            editText.addTextChangedListener(this)
            editText.layoutParams = editLayoutParams
            editText.gravity = Gravity.CENTER
            editText.setBackgroundDrawable(editBackground)
            addView(editText)
            editTexts.add(editText)
            // Spacers go only between boxes: 4 boxes give 3 spacers, 7 children in all.
            if (i != codeLength - 1) {
                val view = View(context)
                view.layoutParams = dividerLayoutParams
                addView(view)
            }
        }
    }

    //设置输入框颜色背景
    private fun updateColors() {
        if (editTexts.size > 0) {
            for (editText in editTexts) {
                // Every box gets the same Drawable instance.
                editText.setBackgroundDrawable(editBackground)
                editText.setTextColor(codeTextColor)
            }
        }
    }

    //清空验证码
    fun clear() {

        if (editTexts.size > 0) {
            for (editText in editTexts) {
                editText.setText("")
            }

            // Focus and index go back to the first box so typing restarts from the left.
            editTexts[0].requestFocus()
            currentIndex = 0
        }
        KeyboardUtils.showSoftInput(editTexts[currentIndex])

    }

    //输入完成获取验证码
    val verificationCode: String
        get() {
            // Box texts are joined with two spaces between them, so boxes 1, 2, 3, 4 give "1  2  3
            // 4"; an empty box adds nothing, but its separators stay.
            val verifyCode = StringBuilder()
            val length = editTexts.size
            for (i in 0 until length) {

                if (i < editTexts.size - 1) {
                    verifyCode.append(editTexts[i].text.toString())
                    verifyCode.append("  ")
                } else {
                    verifyCode.append(editTexts[i].text.toString())
                }
            }
            return verifyCode.toString()

        }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {

        val editText = view as EditText
        // Only delete on an already empty box steps back; on a filled box the EditText's own
        // handling deletes the character, since false is returned.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            if (editText.text.isEmpty()) {
                val keyAction = keyEvent.action
                // Acting only on ACTION_DOWN keeps one key press from stepping back twice.
                // Clearing the previous box reports count 0 to onTextChanged, so focus is not
                // pushed forward again.
                if (currentIndex != 0 && keyAction == KeyEvent.ACTION_DOWN) {
                    currentIndex--
                    editTexts[currentIndex].requestFocus()
                    editTexts[currentIndex].setText("")
                }
            }

        }

        return false
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // Shared by all boxes, so it moves currentIndex rather than checking which box changed.
        // With 4 boxes, typing in box 0 sets currentIndex to 1; at the last box the index stays
        // put.
        if (start == 0 && count >= 1 && currentIndex != editTexts.size - 1) {
            currentIndex++
            editTexts[currentIndex].requestFocus()
        }
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Returns false, so the event is not consumed here.
        KeyboardUtils.showSoftInput(editTexts[currentIndex])
        return false
    }


    /**
     * Applies the new color to all existing boxes at once.
     */
    fun setCodeTextColor(codeTextColor: Int) {
        this.codeTextColor = codeTextColor
        updateColors()
    }

}
