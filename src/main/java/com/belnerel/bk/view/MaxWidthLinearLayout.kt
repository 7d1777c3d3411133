/*
 * A LinearLayout whose width is limited by the `MaxWidthLinearLayout` styleable's dimension
 * attribute; when the attribute is unset, it measures like a plain LinearLayout.
 */
package com.belnerel.bk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.belnerel.bk.R

class MaxWidthLinearLayout : LinearLayout {
  /**
   * With `Int.MAX_VALUE` no measured width can exceed it, so there is no limit.
   */
  private var maxWidth: Int = Int.MAX_VALUE // 实际最大宽度

  constructor(context: Context) : super(context) {
    applyAttributes(context, null)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    applyAttributes(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    applyAttributes(context, attrs)
  }

  private fun applyAttributes(context: Context, attrs: AttributeSet?) {
    val attrArray = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout)
    // Index 0 is the styleable's first attribute; if it is absent, the width stays unlimited.
    maxWidth = attrArray.getDimensionPixelSize(0, Int.MAX_VALUE)
    attrArray.recycle()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The width is capped only after normal measuring. When it is too wide, the layout is measured
    // again at the capped width.
    if (measuredWidth > maxWidth) {
      // For example, with maxWidth 300px and a first pass of 420px, children are measured again at
      // exactly 300px; a 250px pass is kept as is.
      super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
    }
  }
}
