/*
 * Carries user, group and token strings that default to empty.
 */
package com.belnerel.bk.bean.net

data class LoginResult(
    val userId: String = "",
    val groupId: String = "",
    val token: String = "",
)
