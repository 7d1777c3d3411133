package com.belnerel.bk.page

import com.blankj.utilcode.util.p
import io.reactivex.functions.Consumer

/**
 * Error logger for loading projects failures
 */
internal object LoadProjectsErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        p.k("loadProjects failed->", t)
    }
}
