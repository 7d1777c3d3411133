package com.belnerel.bk.view.swipeRevealLayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * List row whose front view (the second child) is dragged to the left to reveal the actions
 * behind it (the first child, laid out at the right end). Let go past half the actions' width, or
 * flung left, it stays open; otherwise it closes.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var opened = false
    private var dragLocked = false
    internal var onOpenChanged: ((SwipeRevealLayout, Boolean) -> Unit)? = null

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return !dragLocked && childCount >= 2 && child == mainView()
        }

        override fun getViewHorizontalDragRange(child: View): Int = actionsWidth()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return Math.max(paddingLeft - actionsWidth(), Math.min(paddingLeft, left))
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = xvel < -FLING_VELOCITY || (xvel <= FLING_VELOCITY && releasedChild.left - paddingLeft < -actionsWidth() / 2)
            settle(open, true)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            updateActionsVisibility()
        }
    })

    /**
     * The actions are hidden while the front view covers them, so a see-through front view never
     * shows them.
     */
    private fun updateActionsVisibility() {
        if (childCount >= 2) {
            getChildAt(0).visibility = if (mainView().left < paddingLeft) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun mainView(): View = getChildAt(1)

    private fun actionsWidth(): Int = if (childCount >= 2) getChildAt(0).width else 0

    fun isOpened(): Boolean = opened

    fun setLockDrag(locked: Boolean) {
        dragLocked = locked
    }

    fun open(animate: Boolean) {
        settle(true, animate)
    }

    fun close(animate: Boolean) {
        settle(false, animate)
    }

    private fun settle(open: Boolean, animate: Boolean) {
        if (childCount < 2) {
            return
        }
        val target = paddingLeft - (if (open) actionsWidth() else 0)
        val main = mainView()
        if (animate && dragHelper.smoothSlideViewTo(main, target, main.top)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            dragHelper.abort()
            main.offsetLeftAndRight(target - main.left)
            updateActionsVisibility()
        }
        if (opened != open) {
            opened = open
            onOpenChanged?.invoke(this, open)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount < 2) {
            return
        }
        val actions = getChildAt(0)
        val actionsRight = right - left - paddingRight
        actions.layout(actionsRight - actions.measuredWidth, actions.top, actionsRight, actions.bottom)
        val main = mainView()
        main.offsetLeftAndRight((if (opened) -actionsWidth() else 0) - (main.left - paddingLeft))
        updateActionsVisibility()
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragLocked) {
            return super.onInterceptTouchEvent(ev)
        }
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragLocked) {
            return super.onTouchEvent(event)
        }
        dragHelper.processTouchEvent(event)
        return true
    }

    companion object {
        private const val FLING_VELOCITY = 300f
    }
}
