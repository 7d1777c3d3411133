/*
 * Holds start-up string settings, each defaulting to empty when not supplied.
 */
package com.belnerel.bk.bean.net

data class StartConfig(
    val gdtAppId: String = "", val splashPosId: String = "",
    val qqGroupKey: String = "", val qqGroup: String = "",
    val weiXin: String = ""
)
