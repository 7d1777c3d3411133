/*
 * Dialog anchored to the bottom of the screen that lists the current group's accounts and hands
 * the tapped one to a listener. onCreateView sets up the list, then loadAccounts runs
 * AccountLoader through RxSchedulers; an account list fills the adapter and marks the preselected
 * account, and errors go to LoadErrorHandler. The preselected id is read only in onCreateView, so
 * setSelectedAccountId must be called before the view is created to take effect.
 */
package com.belnerel.bk.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.page.account.AccountActivity
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.view.ColorDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import io.reactivex.Single

class AccountSelDialog : DialogFragment() {

    /**
     * With no listener set, a tapped row is neither reported nor dismissed, so the dialog stays
     * open.
     */
    private var listener: OnAccountSelectedListener? = null
    /**
     * Kept across view re-creation: a rebuilt view shows the previous rows until the new load
     * replaces them.
     */
    private var adapter: AccountAdapter? = null

    fun setListener(listener: OnAccountSelectedListener) {
        this.listener = listener
    }

    private var selectedAccountId: String? = null
    fun setSelectedAccountId(selectedAccountId: String?) {
        this.selectedAccountId = selectedAccountId
    }

    @SuppressLint("AutoDispose", "CheckResult")
    fun loadAccounts(accountId: String?) {
        RxSchedulers.applyWorkerThreadSingle(Single.create(AccountLoader))
                .subscribe({
                    if (it.isPresent) {
                        adapter?.setNewData(it.get())
                        adapter?.setSelectedAccount(accountId)
                    }
                }, LoadErrorHandler)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val dialog = Dialog(activity, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_account_sel)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            // The window attributes are changed and written back so the dialog sits at the bottom,
            // spans the full width and dims what lies behind it to 0.35.
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.35f

            window.attributes = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_account_sel, container)
        val recyclerView: RecyclerView = view.findViewById(R.id.account_list)
        recyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        val colorDividerDecoration = ColorDividerDecoration()
        colorDividerDecoration.setMargins(SizeUtils.dp2px(16F), 0, 0, 0)
        recyclerView.addItemDecoration(colorDividerDecoration)

        if (adapter == null) {
            adapter = AccountAdapter(R.layout.view_account_sel_list_item)
        }
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            val account = adapter?.getItem(position)
            if (account != null) {
                if (listener != null) {
                    listener?.onAccountSelected(account)
                    dismiss()
                }
            }
        }

        // A non-empty id from setSelectedAccountId wins; a null or empty one falls back to the
        // SEL_ACCOUNT_ID argument, which may itself be null and then leaves no row marked.
        loadAccounts(if (TextUtils.isEmpty(selectedAccountId))
            arguments?.getString("SEL_ACCOUNT_ID")
        else
            selectedAccountId)

        val cancel: View = view.findViewById(R.id.cancel)
        cancel.setOnClickListener {
            dismiss()
        }

        val addAccount: View = view.findViewById(R.id.add_account)
        addAccount.setOnClickListener {
            // This dialog stays open while the account screen runs.
            startActivity(AccountActivity.createIntent())
        }
        return view
    }

    private class AccountAdapter(layoutResId: Int) : BaseQuickAdapter<Account, BaseViewHolder>
    (layoutResId) {

        /**
         * -1 matches no adapter position, so no row shows the check view until setSelectedAccount
         * finds a match.
         */
        private var selectedPosition: Int = -1

        override fun convert(helper: BaseViewHolder, account: Account) {
            helper.getView<ImageView>(R.id.account_icon).setImageDrawable(ShapeDrawables.getDrawableByName(account.accountTypeIcon))
            helper.setText(R.id.account_name, account.name)

            // Each row compares its own adapter position with the stored index, so at most one row
            // shows the check view.
            helper.getView<View>(R.id.account_sel)
                .visibility = if (selectedPosition == helper.adapterPosition) {
                View.VISIBLE
            } else  {
                View.GONE
            }
        }

        /**
         * Finds the first account whose id equals accountId, where TextUtils.equals treats two
         * nulls as equal. With no match the old index stays, for example -1 on first load, so
         * nothing is marked. notifyDataSetChanged makes every visible row recompute its marker.
         */
        fun setSelectedAccount(accountId: String?) {
            for (i in 0 until data.size) {
                if (TextUtils.equals(data[i].accountId, accountId)) {
                    selectedPosition = i
                    break
                }
            }
            notifyDataSetChanged()
        }

    }

    interface OnAccountSelectedListener {
        fun onAccountSelected(account: Account)
    }

}
