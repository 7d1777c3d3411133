/*
 * Wraps a list of UserGroupInfo entries, which is empty by default.
 */
package com.belnerel.bk.bean.net

data class UserGroupResult(
    val userGroupInfoList: List<UserGroupInfo> = ArrayList()
)
