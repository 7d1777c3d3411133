/*
 * Wraps one server reply's status code, message, optional payload and time; only code 200 counts
 * as success.
 */
package com.belnerel.bk.net

/**
 * 网络请求结果
 */
data class ApiResult<T>(val code: Int = 0, val desc: String = "", val data: T? = null, val time: String = "") {
    override fun toString(): String {
        return "code=$code, desc=$desc, data=$data,time=$time"
    }

    fun isResultOk(): Boolean {
        return code == 200
    }
}
