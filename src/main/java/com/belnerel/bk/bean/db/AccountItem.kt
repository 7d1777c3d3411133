package com.belnerel.bk.bean.db

/**
 * An account with its balance, as AccountDao.getAccountListMoney reads it.
 */
data class AccountItem(
    var accountId: String = "",
    var name: String = "",
    var accountTypeId: String = "",
    var accountTypeName: String = "",
    var accountTypeIcon: String = "",
    var money: Double = 0.0,
    var memo: String? = null
)
