/*
 * Bundles a Loan, a Trade held in LoanTrade and an Image list; each one may be null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Trade

data class LoanData(var loan: Loan? = null,var LoanTrade: Trade? = null,var  imageList: List<Image>? = null)
