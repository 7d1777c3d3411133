/*
 * A vertical A to Z index bar drawn on a button. dispatchTouchEvent maps the finger's y position
 * to a letter, shows that letter in a popup centred on the activity window, and notifies the
 * listener only when the letter changes. lastIndex is shared between touch handling and onDraw,
 * which draws that letter larger, bold and in the primary color. Every event calls invalidate, so
 * the highlight follows the finger, and lifting or cancelling clears it.
 */
package com.belnerel.bk.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.shengyi.bk.R

class LetterSlideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * The context must be an Activity, or construction throws; the popup is shown over this
     * activity's window.
     */
    private val activity: Activity = context as Activity
    /**
     * -1 means no letter is highlighted.
     */
    private var lastIndex = -1//上次触摸索引

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private lateinit var paint: Paint
    private var touchListener: OnLetterTouchListener? = null
    private var popupWindow: PopupWindow? = null
    private lateinit var popupLayout: LinearLayout
    private lateinit var letterView: TextView

    init {
        initView()
    }

    private fun initView() {
        paint = Paint()
        paint.isAntiAlias = true//设置抗锯齿
        // The popup content is inflated once and reused by every popup created later.
        popupLayout = LayoutInflater.from(activity).inflate(R.layout.touch_letter_layout, null) as LinearLayout
        letterView = popupLayout.findViewById(R.id.letter);
    }


    /**
     * Updates the text if a popup is showing; otherwise creates one and shows it. Either way, the
     * letter text is set last.
     */
    private fun showLetter(letter: String) {

        if (popupWindow != null) {
            letterView.text = letter
        } else {
            // 200 by 200 px and not focusable, so the bar keeps receiving the touch stream while
            // the popup shows.
            popupWindow = PopupWindow(popupLayout, 200, 200, false)
            popupWindow!!.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        }
        letterView.text = letter

    }

    private fun dismissPopup() {
        if (popupWindow != null) {
            popupWindow?.dismiss()
            // Nulled so that the next showLetter creates and shows a fresh popup.
            popupWindow = null
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        //获取当前触摸索引位置
        val index = ((event.y / height) * LETTERS.size).toInt()

        // A finger dragged above or below the bar clears the highlight and popup, even on
        // ACTION_UP.
        if (index < 0 || index >= LETTERS.size) {
            lastIndex = -1
            dismissPopup()
        } else {

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastIndex = index
                    showLetter(LETTERS[index])
                    touchListener?.onLetterSelected(LETTERS[lastIndex])
                }

                MotionEvent.ACTION_MOVE -> {

                    // The same letter as before: no repeat popup update or callback.
                    if (lastIndex == index) {

                    } else {
                        lastIndex = index
                        showLetter(LETTERS[lastIndex])
                        touchListener?.onLetterSelected(LETTERS[lastIndex])

                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dismissPopup()
                    lastIndex = -1
                }

            }

        }

        // Redraws the highlight after every event. super is never called and true is returned, so
        // the button's own touch handling never runs.
        invalidate();
        return true
    }

    /**
     * Each letter gets a row of viewHeight / 26 px (integer division), with its baseline at the
     * row's bottom; a height of 520 gives 20 px rows, with "A" at y = 20 and "B" at y = 40.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //遍历绘制字母
        val height = viewHeight / LETTERS.size
        for (i in LETTERS.indices) {
            paint.textSize = SizeUtils.dp2px(12f).toFloat()
            paint.color = ContextCompat.getColor(context, R.color.text_second)
            //判断当前索引绘制特殊颜色
            if (i == lastIndex) {
                paint.color = ContextCompat.getColor(context, R.color.text_primary)
                paint.isFakeBoldText = true
                paint.textSize = SizeUtils.dp2px(14f).toFloat()
            }
            //测量字体宽度
            val fontWidth = paint.measureText(LETTERS[i])
            //绘制x坐标
            val x = viewWidth / 2 - fontWidth / 2
            //绘制y坐标
            val y = (i * height + height).toFloat()
            canvas.drawText(LETTERS[i], x, y, paint)

            // Reset so the highlighted letter's bold and size don't carry over, then anti-aliasing
            // is set again because reset clears it.
            paint.reset()
            paint.isAntiAlias = true

        }

    }

    /**
     * Stores the size for onDraw; touch mapping uses the view's height directly.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        //获取当前控件的高度和宽度
        viewWidth = width
        viewHeight = height
    }

    //触摸监听接口
    interface OnLetterTouchListener {
        /**
         * Called on ACTION_DOWN and whenever a move reaches a different letter.
         */
        fun onLetterSelected(letter: String)
    }

    //设置监听
    fun setOnTouchLetterListener(listener: OnLetterTouchListener) {
        this@LetterSlideBar.touchListener = listener

    }

    companion object {
        /**
         * 26 entries; this count sets both the touch-to-index mapping and the drawn row height.
         */
        private val LETTERS = arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"
        )
    }
}
