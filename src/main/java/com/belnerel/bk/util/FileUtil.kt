/*
 * Writes raw bytes to a named file in the app cache directory, overwriting any file of that name,
 * and returns the file.
 */
package com.belnerel.bk.util

import com.belnerel.bk.BkApp
import java.io.File

object FileUtil {

    /**
     * 把服务器返回的内容写进缓存目录下的文件，供 objectMapper 读取
     */
    fun saveBytesToFile(bytes: ByteArray, name: String): File {
        val file = File(BkApp.appContext.cacheDir, name)
        file.writeBytes(bytes)
        return file
    }
}
