/*
 * Pairs the header and data row kinds with the integer codes 0 and 1.
 */
package com.belnerel.bk.bean.db

enum class ItemType(val type: Int) {
    TYPE_HEAD(0),
    TYPE_DATA(1)
}
