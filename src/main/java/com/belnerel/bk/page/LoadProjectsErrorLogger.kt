package com.belnerel.bk.page

import com.blankj.utilcode.util.LogUtils
import io.reactivex.functions.Consumer

/**
 * Error logger for loading projects failures
 */
internal object LoadProjectsErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.e("loadProjects failed->", t)
    }
}
