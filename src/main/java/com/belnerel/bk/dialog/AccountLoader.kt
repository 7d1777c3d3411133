/*
 * Loads the current group's accounts for a Single, reading the local database first and asking the
 * API service for default accounts only when none are stored. The server call blocks the
 * subscribing thread through blockingGet. Each outcome ends in onSuccess, with an empty Optional
 * for no network, a failed result or null data, so subscribers get an error only when a call
 * throws.
 */
package com.belnerel.bk.dialog

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.util.Optional
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

object AccountLoader : SingleOnSubscribe<Optional<List<Account>>> {
    override fun subscribe(emitter: SingleEmitter<Optional<List<Account>>>) {
        val accounts = BkDb.getInstance().accountDao().getAllAccount(BkApp.currGroupId)
        // No account yet: the default accounts come from the server.
        if (accounts.isNullOrEmpty()) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5")
                emitter.onSuccess(Optional.empty())
            } else {
                val getResult = BkApp.apiService
                    .generateDefAccount(BkApp.currGroupId, BkApp.currUserId)
                    .blockingGet()
                if (getResult.isResultOk()) {
                    if (getResult.data != null) {
                        // The generated accounts are saved before they are emitted, so the next
                        // load takes the database branch instead of asking the server again.
                        BkDb.getInstance().accountDao().insert(getResult.data.toMutableList())
                        emitter.onSuccess(Optional.of(getResult.data))
                    } else {
                        emitter.onSuccess(Optional.empty())
                    }
                } else {
                    emitter.onSuccess(Optional.empty())
                }
            }
        } else {
            emitter.onSuccess(Optional.of(accounts))
        }
    }
}
