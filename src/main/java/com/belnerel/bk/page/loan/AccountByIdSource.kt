/*
 * Looks up one account of the current group by id when subscribed and emits it inside an Optional,
 * so a missing account arrives as an empty Optional instead of an error.
 */
package com.belnerel.bk.page.loan

import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.util.Optional

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AccountByIdSource(private val accountId: String) : SingleOnSubscribe<Optional<Account>> {

    override fun subscribe(emitter: SingleEmitter<Optional<Account>>) {
        val account =
            BkDb.instance
                .accountDao()
                .getAccountById(BkApp.currGroupId, accountId)
        if (account == null) {
            emitter.onSuccess(Optional.empty())
        } else {
            emitter.onSuccess(Optional.of(account))
        }
    }
}
