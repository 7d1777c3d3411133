/*
 * Holds a Loan with separate money and interest Trade entries and an image list, all of which may
 * be null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Trade

data class LoanSettleData(
    var loan: Loan? = null,
    var moneyTrade: Trade? = null,
    var interestTrade: Trade? = null,
    var imageList: List<Image>? = null
)
