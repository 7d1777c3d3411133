/*
 * Pairs a user id with a group id, both defaulting to empty strings.
 */
package com.belnerel.bk.bean.net

data class AddJoinResult(
    val userId: String = "",
    val groupId: String = ""
)
