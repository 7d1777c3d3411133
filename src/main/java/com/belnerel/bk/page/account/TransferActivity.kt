/*
 * Lets the user create a new transfer between two accounts, or edit an existing one, with an
 * optional fee. On open the intent decides the mode: a new transfer gets a fresh Transfer plus an
 * out trade and an in trade, while an edit loads both accounts into the form and sorts the stored
 * trades linked to the transfer into the out, in and fee fields. The account selector, date picker
 * and fee-type popup write straight into the shared transfer and trade objects. saveTransfer then
 * validates the form, computes each trade's amount and feeMode, and hands the data to either local
 * storage for visitor users or the API. On success it writes the server's records to the local
 * database, posts a TransferEvent and closes.
 */
package com.belnerel.bk.page.account

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.TransferData
import com.belnerel.bk.bus.TransferEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Transfer
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.view.ClearEditText
import com.shengyi.bk.R
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.util.Calendar
import java.util.Date
import com.belnerel.bk.util.LoginNavigator

class TransferActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by parseIntent in modify mode or by createNewTransfer otherwise, and read by every
     * handler below, so one of the two must run before any view callback fires.
     */
    private lateinit var transfer: Transfer
    /**
     * In modify mode the three trades are filled in asynchronously by loadExistingTransfer, so
     * they stay null until that query returns; submitTransfer refuses to send while the out or in
     * trade is null.
     */
    private var outTrade: Trade? = null
    private var inTrade: Trade? = null
    private var feeTrade: Trade? = null
    private var isModify = false
    private var accountDialog: AccountSelDialog? = null
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * The last account picked in either selector, shared by both sides, and passed to the dialog
     * as its preselected entry.
     */
    private var selectedAccountId: String? = null

    // 随转账数据一起提交的手续费变化方式：
    // -1 未设置，0 新建手续费记录，1 更新已有手续费记录，2 已有手续费记录但现在没有手续费
    private var feeMode: Int = -1

    /**
     * parseIntent has to run before the load branch, because loadExistingTransfer reads
     * transfer.accountOutId, accountInId and transferId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        parseIntent(intent)
        initViews()

        if (isModify) {
            loadExistingTransfer()
        } else {
            setupNewTransfer()
        }
    }

    /**
     * The activity is reused for another transfer here, so fee state is cleared first; otherwise
     * the previous transfer's fee trade and fee mode could be sent along with the new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseIntent(intent)
        initViews()
        feeTrade = null
        feeMode = -1
        loadExistingTransfer()
    }

    /**
     * Only modify mode reads the Parcelable; in add mode transfer stays unset until
     * createNewTransfer builds it.
     */
    private fun parseIntent(intent: Intent) {
        isModify = intent.getBooleanExtra(PARAM_IS_MODIFY, false)
        if (isModify) {
            transfer = intent.getParcelableExtra(PARAM_TRANSFER)
        }
    }

    /**
     * createNewTransfer must come first because createTrade copies transfer.date and transferId
     * into each trade.
     */
    private fun setupNewTransfer() {
        createNewTransfer()
        outTrade = createTrade(0)
        inTrade = createTrade(1)

        val tvDate = findViewById<TextView>(R.id.date)
        tvDate.text = transfer.date
    }

    /**
     * Runs two independent background queries: one fills the form from the two accounts, the other
     * attaches the stored trades. A missing account makes the !! throw inside the Single, and that
     * reaches the error callback, which only logs it.
     */
    private fun loadExistingTransfer() {
        RxSchedulers.applyWorkerThreadSingle(Single.create(SingleOnSubscribe<Pair<Account, Account>> { e ->
            val accountDao = BkDb.getInstance().accountDao()
            val accountOut =
                accountDao.getAccountById(BkApp.currGroupId, transfer.accountOutId)!!
            val accountIn =
                accountDao.getAccountById(BkApp.currGroupId, transfer.accountInId)!!
            e.onSuccess(Pair(accountOut, accountIn))
        }))
            .`as`(bindAutoDispose())
            .subscribe({ pair ->
                val accountOut = pair.first
                val accountIn = pair.second

                val tvAccountOutName = findViewById<TextView>(R.id.account_out_name)
                tvAccountOutName.text = accountOut.name.trim()

                val tvAccountInName = findViewById<TextView>(R.id.account_in_name)
                tvAccountInName.text = accountIn.name.trim()

                val etMoney = findViewById<ClearEditText>(R.id.money)
                // The cursor is moved to the end of the formatted amount so that further typing
                // appends to it.
                etMoney.setText(MoneyFormatter.formatMoney(transfer.money))
                etMoney.setSelection(etMoney.length())
                etMoney.requestFocus()

                transfer.fee?.let {
                    val etFee = findViewById<ClearEditText>(R.id.fee)
                    etFee.setText(MoneyFormatter.formatMoney(it))
                    etFee.setSelection(etFee.length())
                }

                // A transfer stored without a fee type is given the out-of-principal default so
                // the popup has a selection; saveTransfer clears it again if there is no fee.
                if (transfer.feeType == null) {
                    transfer.feeType = Transfer.FeeType.TypeOutMoney.type
                }
                transfer.feeType?.let {
                    val tvFeeType = findViewById<TextView>(R.id.fee_type)
                    tvFeeType.text =
                        if (it == 0) "本金内扣款" else "本金外扣款"
                }

                val tvDate = findViewById<TextView>(R.id.date)
                tvDate.text = transfer.date

                val etMemo = findViewById<ClearEditText>(R.id.memo)
                etMemo.setText(transfer.memo)
                etMemo.setSelection(etMemo.length())
            }, { throwable ->
                LogUtils.e("getAccountById failed->", throwable)
            })

        RxSchedulers.applyWorkerThreadSingle(
            BkDb.getInstance().tradeDao()
                .getTradesByTypeId(BkApp.currGroupId, transfer.transferId)
        )
            .`as`(bindAutoDispose())
            .subscribe({ trades ->
                for (trade in trades) {
                    // This mirrors createTrade's encoding: billTypeId "5" with tradeType 0 is the
                    // in trade and 1 is the out trade, "6" is the fee trade, and any other value
                    // is ignored.
                    when (trade.billTypeId) {
                        "5" -> when (trade.tradeType) {
                            0 -> inTrade = trade
                            1 -> outTrade = trade
                        }
                        "6" -> feeTrade = trade
                    }
                }
            }, { throwable ->
                showToast("数据异常")
                LogUtils.e("getTradesByTypeId failed->", throwable)
            })
    }

    /**
     * Also called from onNewIntent, which re-applies the same filters and listeners to the same
     * views.
     */
    private fun initViews() {
        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)

        ToolbarHelper.setTitle("转账")
        ToolbarHelper.setSubTitle("历史记录")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                startActivity(Intent(this@TransferActivity, TransferListActivity::class.java))
            }
        })

        val etMoney = findViewById<ClearEditText>(R.id.money)
        // Both amount fields accept at most two decimal places, which matches the rounding used in
        // saveTransfer.
        MoneyFormatter.setDecimalFilter(etMoney, 2)
        val etFee = findViewById<ClearEditText>(R.id.fee)
        MoneyFormatter.setDecimalFilter(etFee, 2)
        LoginNavigator.setMaxLength(findViewById<ClearEditText>(R.id.memo), 15)
        findViewById<RelativeLayout>(R.id.account_out_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.account_in_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.fee_type_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.date_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.save).setOnClickListener(this)
    }

    // 0：转出记录，1：转入记录，2：手续费记录
    private fun createTrade(i: Int): Trade {
        // Example: i = 2 gives tradeType 1 and billTypeId "6", and i = 1 gives tradeType 0 and
        // "5". Each trade gets a new id and points back to the transfer through typeId.
        val tradeType = if (i == 0 || i == 2) 1 else 0
        val billTypeId = if (i == 0 || i == 1) "5" else "6"
        return Trade(
            UuidGenerator.newId(),
            tradeType = tradeType,
            date = transfer.date,
            userId = BkApp.currUserId,
            groupId = BkApp.currGroupId,
            type = 7,
            typeId = transfer.transferId,
            billTypeId = billTypeId,
            state = 1
        )
    }

    /**
     * The account ids are left at their defaults, and saveTransfer rejects them while they are
     * empty.
     */
    private fun createNewTransfer() {
        transfer = Transfer(
            UuidGenerator.newId(),
            feeType = Transfer.FeeType.TypeOutMoney.type,
            date = DateUtils.formatDate(Date()),
            groupId = BkApp.currGroupId,
            userId = BkApp.currUserId
        )
    }

    /**
     * i is 0 for the out account and anything else for the in account. The dialog is built once
     * and reused with an updated preselection, and its listener is replaced on every call so the
     * callback writes to the side chosen this time.
     */
    private fun showAccountSelector(i: Int) {
        if (accountDialog == null) {
            accountDialog = AccountSelDialog().apply {
                arguments = Bundle().apply {
                    putString("SEL_ACCOUNT_ID", selectedAccountId)
                }
            }
        } else {
            accountDialog!!.setSelectedAccountId(selectedAccountId)
        }

        accountDialog
            ?.setListener(object : AccountSelDialog.OnAccountSelectedListener {
                override fun onAccountSelected(account: Account) {
                    if (i == 0) {
                        transfer.accountOutId = account.accountId
                        outTrade?.payTypeId = account.accountId
                        // The fee trade follows the out account, because the fee is charged
                        // against the account the money leaves.
                        feeTrade?.payTypeId = account.accountId

                        val tvAccountOutName = findViewById<TextView>(R.id.account_out_name)
                        tvAccountOutName.text = account.name.trim()
                    } else {
                        transfer.accountInId = account.accountId
                        inTrade?.payTypeId = account.accountId

                        val tvAccountInName = findViewById<TextView>(R.id.account_in_name)
                        tvAccountInName.text = account.name.trim()
                    }

                    selectedAccountId = account.accountId
                }
            })
        accountDialog?.show(supportFragmentManager, "AccountSelDialog")
    }

    private fun showDatePicker() {
        // The picker is created once, and its listener copies the chosen date to the transfer and
        // to every trade that already exists, so that all records share one date.
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog().apply {
                setIsFilterFutureDate(true)
                setDateListener(object : DatePickerDialog.OnDateSelListener {
                    override fun onDateSelected(year: Int, month: Int, day: Int) {
                        val calendar = Calendar.getInstance()
                        calendar[Calendar.YEAR] = year
                        calendar[Calendar.MONTH] = month
                        calendar[Calendar.DATE] = day

                        // The Calendar keeps the current time of day, so a date of today is not
                        // after now; only later days are rejected.
                        if (calendar.after(Calendar.getInstance())) {
                            showToast("不能大于当前时间哦")
                        } else {
                            transfer.date = DateUtils.formatDate(calendar.time)
                            outTrade?.date = transfer.date
                            inTrade?.date = transfer.date
                            feeTrade?.date = transfer.date
                            val tvDate = findViewById<TextView>(R.id.date)
                            tvDate.text = transfer.date
                        }
                    }
                })
            }
        }
        // The picker opens on the transfer's stored date rather than on today.
        val calendar = Calendar.getInstance()
        calendar.time = DateUtils.parseDate(transfer.date)
        datePickerDialog?.setDate(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE]
        )
        datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")
    }

    /**
     * A new popup is built on each call. Each of its two rows sets both the label and
     * transfer.feeType, and any feeType other than out-of-principal, including null, shows the
     * in-principal check icon.
     */
    private fun showFeeTypePopup(anchor: View) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.view_pop_fee_type, null)
        val popupWindow = PopupWindow(contentView, SizeUtils.dp2px(150f), ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val background = bubble.drawable.BubbleDrawable(0xFFFFFFFF.toInt(), SizeUtils.dp2px(15f), SizeUtils.dp2px(9f), 0.25f, Gravity.TOP, 3, 8f)
        contentView.background = background
        background.setArrowOffset(SizeUtils.dp2px(16f))

        contentView.findViewById<View>(R.id.type_out_money_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tvFeeType = findViewById<TextView>(R.id.fee_type)
                tvFeeType.text = "本金外扣除"
                transfer.feeType = Transfer.FeeType.TypeOutMoney.type
                popupWindow.dismiss()
            }
        })

        contentView.findViewById<View>(R.id.type_in_money_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tvFeeType = findViewById<TextView>(R.id.fee_type)
                tvFeeType.text = "本金内扣除"
                transfer.feeType = Transfer.FeeType.TypeInMoney.type
                popupWindow.dismiss()
            }
        })

        var showOutMoneyIcon = false
        val feeType = transfer.feeType
        if (feeType != null && feeType.toInt() == Transfer.FeeType.TypeOutMoney.type) {
            showOutMoneyIcon = true
        }
        contentView.findViewById<View>(R.id.ic_type_out_money).visibility =
            if (showOutMoneyIcon) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.ic_type_in_money).visibility =
            if (showOutMoneyIcon) View.GONE else View.VISIBLE

        popupWindow.isTouchable = true // 响应popupWindow中的控件响应事件
        popupWindow.isOutsideTouchable = true // 在PopupWindow之外的触摸事件,onTouch返回false一下点击事件一起响应
        popupWindow.setBackgroundDrawable(BitmapDrawable(null as Bitmap?)) // 背景必须要有值,不然无法在控件外点击无效
        // 相对于某个控件的位置(父button是当前popupWindow的父按钮,xoff,yoff:是偏移量)
        LoginNavigator.setWindowAlpha(this, 0.7f)
        // Drops the popup 1dp below the tapped row while the window is dimmed to 0.7 alpha.
        popupWindow.showAsDropDown(anchor, 0, SizeUtils.dp2px(1f))
        // Dismissing undoes the dimming by restoring full alpha and clearing the dim flag.
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                LoginNavigator.setWindowAlpha(this@TransferActivity, 1f)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        })
    }

    /**
     * Checks run in this order and each failure shows a toast and returns, but fields already
     * copied into transfer, such as money, keep their new values. Example: input "abc" parses to
     * null, becomes 0.0 and is rejected as not positive.
     */
    fun saveTransfer() {
        if (transfer.accountOutId.isEmpty()) {
            showToast("请选择转出账户")
            return
        }
        if (transfer.accountInId.isEmpty()) {
            showToast("请选择转入账户")
            return
        }

        if (transfer.accountInId == transfer.accountOutId) {
            showToast("转出和转入账户不能相同")
            return
        }

        val etMoney = findViewById<ClearEditText>(R.id.money)
        val moneyInput = etMoney.text.toString().trim()
        if (moneyInput.isEmpty()) {
            showToast("转账金额不能为空")
            return
        }
        // money is reused below for the rounded fee and the net transfer amount.
        var money = MoneyFormatter.round(2, moneyInput.toDoubleOrNull() ?: 0.0)
        if (money <= 0.0) {
            showToast("转账金额必须大于0")
            return
        }

        transfer.money = money

        val etFee = findViewById<ClearEditText>(R.id.fee)
        val feeInput = etFee.text?.toString()?.trim()
        if (feeInput.isNullOrEmpty()) {
            transfer.fee = null
        } else {
            // An unparseable fee becomes -1.0 and is rejected by the check below, while an input
            // of "0" is stored as no fee.
            money = MoneyFormatter.round(2, feeInput.toDoubleOrNull() ?: -1.0)
            if (money < 0.0) {
                showToast("手续费不能小于0")
                return
            }

            if (money == 0.0) {
                transfer.fee = null
            } else {
                transfer.fee = money
            }
        }

        // A fee requires a deduction type, and no fee means the type is dropped, so a stored
        // transfer never has a type without a fee.
        if (transfer.fee != null && transfer.feeType == null) {
            showToast("请选择手续费扣除方式")
            return
        }
        if (transfer.fee == null && transfer.feeType != null) {
            transfer.feeType = null
        }
        val etMemo = findViewById<ClearEditText>(R.id.memo)
        transfer.memo = etMemo.text.toString()

        // Re-syncs the trades' accounts with the transfer in case the trades were loaded after an
        // account was chosen.
        outTrade?.payTypeId = transfer.accountOutId
        inTrade?.payTypeId = transfer.accountInId
        feeTrade?.payTypeId = transfer.accountOutId
        // A fee trade built by an earlier save attempt that did not complete was never stored.
        if (feeMode == 0) {
            feeTrade = null
            feeMode = -1
        }

        // Modify mode has four cases, none to some, none to none, some to some and some to none,
        // and feeMode records the outcome for the server: 0 creates the fee trade, 1 updates it, 2
        // removes the existing one.
        if (isModify) {
            if (feeTrade == null) {
                if (transfer.fee != null && transfer.fee!! > 0) {
                    // 无 -> 有
                    feeTrade = createTrade(2)
                    feeTrade?.payTypeId = transfer.accountOutId
                    feeTrade?.money = transfer.fee!!

                    // Example: money 100, fee 2.5 and feeType 0 give out and in trades of 97.5
                    // plus a fee trade of 2.5; with any other type both trades keep 100 and the
                    // fee is charged on top.
                    if (transfer.feeType != null && transfer.feeType!!.toInt() == 0) {
                        money = MoneyFormatter.round(2, transfer.money - transfer.fee!!)
                        outTrade?.money = money
                        inTrade?.money = money
                    } else {
                        outTrade?.money = transfer.money
                        inTrade?.money = transfer.money
                    }
                    feeMode = 0
                } else {
                    // 无 -> 无
                    outTrade?.money = transfer.money
                    inTrade?.money = transfer.money
                }
            } else {
                if (transfer.fee != null && transfer.fee!! > 0) {
                    // 有 -> 有
                    feeTrade?.money = transfer.fee!!
                    if (transfer.feeType != null && transfer.feeType!!.toInt() == 0) {
                        money = MoneyFormatter.round(2, transfer.money - transfer.fee!!)
                        outTrade?.money = money
                        inTrade?.money = money
                    } else {
                        outTrade?.money = transfer.money
                        inTrade?.money = transfer.money
                    }
                    feeMode = 1
                } else {
                    // 有 -> 无
                    outTrade?.money = transfer.money
                    inTrade?.money = transfer.money
                    feeMode = 2
                }
            }
            submitTransfer(1)
        } else {
            // In add mode the fee trade is rebuilt on each attempt; the reset above discards the
            // one left by an earlier attempt that did not complete.
            if (transfer.fee != null && transfer.fee!! > 0) {
                feeTrade = createTrade(2)
                feeTrade?.payTypeId = transfer.accountOutId
                feeTrade?.money = transfer.fee!!

                // Here the in-principal case is detected through the TypeInMoney constant.
                // Example: 50 with a fee of 1 gives trades of 49.
                if (transfer.feeType != null && transfer.feeType!!.toInt() == Transfer.FeeType.TypeInMoney.type) {
                    money = MoneyFormatter.round(2, transfer.money - transfer.fee!!)
                    outTrade?.money = money
                    inTrade?.money = money
                } else {
                    outTrade?.money = transfer.money
                    inTrade?.money = transfer.money
                }
                feeMode = 0

            } else {
                // 无手续费情况
                outTrade?.money = transfer.money
                inTrade?.money = transfer.money
            }
            // Visitor users are stored locally only, with no network request.
            if (BkApp.currUser.userIsVisitor()) {
                saveVisitorTransfer()
            } else {
                submitTransfer(0)
            }
        }
    }

    // opType：0 添加，1 修改，2 删除
    private fun submitTransfer(opType: Int) {
        // Builds the TransferData from the current form state and sends it with the operation
        // chosen by opType.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }

        // In modify mode the trades may not have loaded yet, so the request is refused instead of
        // being sent incomplete.
        if (outTrade == null || inTrade == null) {
            showToast("数据异常")
            return
        }
        val data = TransferData(
            transfer,
            outTrade!!,
            inTrade!!,
            feeTrade,
            feeMode
        )
        // An opType outside 0 to 2 throws right away, before any request is made.
        val singleResult = when (opType) {
            0 -> BkApp.apiService.addTransfer(data)
            1 -> BkApp.apiService.modifyTransfer(data)
            2 -> BkApp.apiService.deleteTransfer(data)
            else -> throw RuntimeException("unKnown opType")
        }
        // Runs on the worker thread. If the result is OK and carries data, the server's records,
        // not the local ones, are written to the database along with the server's fee mode, and
        // the transfer is emitted. Any other result emits empty, so the subscriber stays on the
        // screen without closing.
        RxSchedulers.applyWorkerThreadSingle(
            singleResult
                .map { apiResult ->
                    if (apiResult.isResultOk()) {
                        if (apiResult.data != null) {
                            // The destructuring relies on TransferData's component order:
                            // transfer, out trade, in trade, fee trade, fee mode. This is the same
                            // order used to build it at the top of the method.
                            val (resultTransfer, resultOutTrade, resultInTrade, resultFeeTrade, resultFeeMode) =
                                apiResult.data!!
                            BkDb.getInstance().transferDao().addModifyDeleteTransfer(
                                resultTransfer,
                                resultOutTrade,
                                resultInTrade,
                                resultFeeTrade,
                                opType,
                                resultFeeMode
                            )
                            return@map Optional.of(apiResult.data!!.transfer)
                        }
                    } else {
                        showToast(apiResult.desc)
                    }
                    return@map Optional.empty<Transfer>()
                }
        )
            .`as`(bindAutoDispose())
            .subscribe({ transferOpt ->
                if (transferOpt.isPresent) {
                    showToast(
                        when (opType) {
                            0 -> "添加成功"
                            1 -> "修改成功"
                            else -> "删除成功"
                        }
                    )

                    // Listeners receive the transfer as the server returned it. Closing here is
                    // why a leftover fee trade only matters after a failed attempt.
                    BkApp.eventBus.post(TransferEvent(transferOpt.get()))
                    finish()
                }
            }, { throwable ->
                showToast(
                    when (opType) {
                        0 -> "添加失败"
                        1 -> "修改失败"
                        else -> "删除失败"
                    }
                )
                // On failure the screen stays open for a retry, and the next saveTransfer discards
                // any fee trade built in this attempt.
                LogUtils.e("addModifyDeleteTransfer failed->", throwable)
            })
    }

    /**
     * Reached only in add mode, where setupNewTransfer has already created both trades, so the !!
     * on them holds. The DAO returns the saved transfer, and that is what gets posted.
     */
    private fun saveVisitorTransfer() {
        val db = BkDb.getInstance().transferDao()
            .addVisitorUserTransfer(transfer, outTrade!!, inTrade!!, feeTrade)
        RxSchedulers.applyWorkerThreadSingle(db)
            .`as`(bindAutoDispose())
            .subscribe({ savedTransfer ->
                showToast("添加成功")

                BkApp.eventBus.post(TransferEvent(savedTransfer))
                finish()
            }, { throwable ->
                showToast("添加失败")
                LogUtils.e("addVisitorUserTransfer failed->", throwable)
            })
    }

    /**
     * Each clickable row registered in initViews is routed to its handler; the account rows pass 0
     * for the out side and 1 for the in side.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_out_layout -> showAccountSelector(0)
            R.id.account_in_layout -> showAccountSelector(1)
            R.id.fee_type_layout -> showFeeTypePopup(v)
            R.id.date_layout -> showDatePicker()
            R.id.save -> saveTransfer()
        }
    }

    /**
     * createIntent always opens modify mode, while an intent without these extras defaults
     * isModify to false and starts a new transfer.
     */
    companion object TransferLauncher {
        private const val PARAM_TRANSFER = "PARAM_TRANSFER"
        private const val PARAM_IS_MODIFY = "PARAM_IS_MODIFY"

        fun createIntent(transfer: Transfer): Intent {
            return Intent(BkApp.appContext, TransferActivity::class.java)
                .putExtra(PARAM_TRANSFER, transfer)
                .putExtra(PARAM_IS_MODIFY, true)
        }
    }
}
