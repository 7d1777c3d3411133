package com.belnerel.bk.bean.net

/**
 * The WeChat identity an auth request answers with, handed on to the server's WeChat login.
 */
data class WXLoginResult(
    val openId: String,
    val unionId: String,
    val nickName: String,
    val icon: String,
    val gender: String,
    val location: String
)
