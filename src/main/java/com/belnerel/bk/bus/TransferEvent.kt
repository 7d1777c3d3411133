/*
 * Data-class event wrapping one non-null Transfer, so equality follows that transfer.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Transfer

data class TransferEvent(
    val transfer: Transfer
)
