/*
 * Pairs an account with a same-name flag; unlike the other results, account defaults to an empty
 * Account.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Account

class AccountAddModifyResult {
    //账户
    var account: Account = Account()

    //同名账户已存在
    var hasSameNameAccount: Boolean = false
}
