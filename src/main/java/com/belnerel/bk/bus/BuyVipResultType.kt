/*
 * Only two outcomes exist, FAIL and CANCEL; no constant stands for success.
 */
package com.belnerel.bk.bus

enum class BuyVipResultType {
    FAIL, CANCEL
}
