package com.belnerel.bk

import com.blankj.utilcode.util.ToastUtils

/**
 * 在没有 BaseActivity.showToast 的地方（Fragment 等）显示短提示
 */
fun showToast(msg: String) {
    ToastUtils.showShort(msg)
}
