/*
 * Puts a clear icon in the right compound drawable slot while the field is focused and not empty.
 * Focus changes and text changes both call updateClearIcon. onTouchEvent treats a release over
 * that slot as a clear, emptying the text and notifying OnClearListener.
 */
package com.belnerel.bk.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * EditText with a clear button at its end, shown while it has focus and text. A tap on the button
 * empties the text and tells the OnClearListener.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearDrawable: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
    private var clearListener: OnClearListener? = null
    /**
     * Mirrors the last onFocusChanged value; it starts false, so the icon stays hidden until focus
     * arrives.
     */
    private var focused = false

    init {
        // The icon side is 1.2 times the text size; for example, 48 px text gives a 57 px square.
        val size = (textSize * 1.2f).toInt()
        clearDrawable?.setBounds(0, 0, size, size)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateClearIcon()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        updateClearIcon()
    }

    fun setOnClearListener(listener: OnClearListener) {
        clearListener = listener
    }

    private fun updateClearIcon() {
        val visible = focused && length() > 0
        val drawables = compoundDrawables
        // The other three drawables are passed back so only the right slot changes.
        // setCompoundDrawables relies on the bounds set in init.
        setCompoundDrawables(drawables[0], drawables[1], if (visible) clearDrawable else null, drawables[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        this.focused = focused
        updateClearIcon()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
            clearListener?.onClear()
            return true
        }
        return super.onTouchEvent(event)
    }

    interface OnClearListener {
        fun onClear()
    }
}
