/*
 * Event exposing count; the Loan argument is taken but not kept as a property.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Loan

class LoanEvent(loan: Loan, val count: Int)
