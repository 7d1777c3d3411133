/*
 * Closes a possibly null Closeable, printing any IOException instead of throwing it.
 */
package com.belnerel.bk.util

import java.io.Closeable
import java.io.IOException

object IoUtil {

    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
