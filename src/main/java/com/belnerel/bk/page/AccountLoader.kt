/*
 * Looks up one account of the current group by ID when subscribed and emits it wrapped in
 * Optional.
 */
package com.belnerel.bk.page

import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.util.Optional
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Loads an Account by ID from the database
 */
internal class AccountLoader(private val accountId: String) : SingleOnSubscribe<Optional<Account>> {
    override fun subscribe(e: SingleEmitter<Optional<Account>>) {
        val account = BkDb.getInstance().accountDao().getAccountById(BkApp.currGroupId, this.accountId)
        // A missing row becomes an empty Optional, since a Single cannot emit null.
        if (account == null) {
            e.onSuccess(Optional.empty())
            return
        }
        e.onSuccess(Optional.of(account))
    }
}
