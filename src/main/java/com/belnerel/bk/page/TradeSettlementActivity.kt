/*
 * Lets the user record or edit a settlement entry against an existing trade, with the kind of
 * entry chosen by the type extra. onCreate reads the parent trade from the intent, and in edit
 * mode also the existing settlement. It builds the form, fills it from the stored settlement or
 * from a freshly built one, then loads earlier settlements of the same trade to show the remaining
 * balance. Photos from the camera or album are copied into storage and attached to the settlement.
 * On save the amount is checked against that remaining balance, then the record goes to the local
 * database for visitors, or else through the API followed by a local database write, a TradeEvent
 * post and an image upload.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ImageGridAdapter
import com.belnerel.bk.bean.net.TradeData
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import com.zfdang.multiple_images_selector.ImagesSelectorActivity
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_trade_settlement.*
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.MoneyFormatter

/**
 * State is shared across callbacks: trade and tradeSettlement must be set before any view callback
 * runs, which onCreate ensures by calling readIntent first and then initEditMode or initData.
 */
class TradeSettlementActivity : BaseActivity(), View.OnClickListener,
    DatePickerDialog.OnDateSelListener {

    /**
     * Parent trade being settled; its money, date and type drive the remaining balance, the
     * earliest allowed date and the labels.
     */
    private lateinit var trade: Trade
    /**
     * Settlement record that gets saved; in edit mode it comes from the intent, otherwise
     * buildSettlementTrade creates it in initData.
     */
    private lateinit var tradeSettlement: Trade
    /**
     * True only when the op-type extra equals PARAM_OP_TYPE_MODIFY; it switches between update and
     * add calls and excludes this record's old amount from the paid total.
     */
    private var isModify = false

    // 0：默认 1：尾款结算 2：坏账
    private var type = 0

    private var imageAdapter: ImageGridAdapter? = null
    private var imageDialog: Dialog? = null
    private var datePickerDialog: DatePickerDialog? = null
    private var accountDialog: AccountSelDialog? = null

    /**
     * Images attached to tradeSettlement; its size limits further picks and it is sent in
     * TradeData. loadImages replaces this list instance.
     */
    private var images: MutableList<Image> = ArrayList(4)
    /**
     * Earlier settlements of trade as loaded by loadSettlementTrades; empty until that query
     * returns, in which case the full trade amount counts as remaining.
     */
    private var settlementTrades = ArrayList<Trade>()

    /**
     * Handles clicks from the form and from the image dialog, whose from_album and take_picture
     * views are wired to this listener in showImageDialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.save -> validateAndSave()
            R.id.time_layout -> showDatePicker()
            R.id.pay_type_layout -> showAccountDialog()
            R.id.from_album -> {
                openImageSelector()
                dismissImageDialog()
            }
            R.id.take_picture -> {
                // The camera is only launched from onGranted after the runtime permission is
                // granted; its result comes back through onActivityResult.
                val p = PermissionUtils.permission("CAMERA")
                p.callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        ImageStorage.takePicture(this@TradeSettlementActivity)
                        dismissImageDialog()
                    }

                    override fun onDenied() {
                        showToast("请授予拍照权限")
                    }
                })
                p.request()
            }
            R.id.cancel -> dismissImageDialog()
            else -> {
            }
        }
    }

    /**
     * Accepts the chosen day only if it is not before the parent trade's date and not after today;
     * a rejected date leaves tradeSettlement.date and the label unchanged. initEditMode and
     * setDateToToday also route through here, so stored and default dates meet the same bounds.
     * The month is zero-based, as Calendar.MONTH expects.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        val cal = DateUtils.getTodayCalendar()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DATE, day)

        val beginTime = DateUtils.parseDate(trade.date)
        if (cal.time.before(beginTime)) {
            showToast("不能小于开始时间")
            return
        }
        if (cal.after(DateUtils.getTodayCalendar())) {
            showToast("不能选择未来时间")
            return
        }
        tradeSettlement.date = DateUtils.formatDate(cal.time)
        time.text = DateUtils.formatDate(cal.time)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 528 is handled as the camera return and 529 as the album selector, the code
        // openImageSelector starts with; both paths feed addImages.
        if (requestCode == 528) {
            // 拍照返回
            if (resultCode == RESULT_OK) {
                val photoPath = ImageStorage.getPhotoPath()
                // A blank stored photo path is ignored, so nothing is added.
                if (!TextUtils.isEmpty(photoPath)) {
                    addImages(listOf(photoPath!!))
                }
            }
        } else if (requestCode == 529 && resultCode == RESULT_OK) {
            // 相册选择返回
            val imagePaths = data?.getStringArrayListExtra("selector_results")
            if (imagePaths != null) {
                addImages(imagePaths)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_settlement)
        // readIntent must run first: initViews reads type and trade.type, and the later steps read
        // tradeSettlement.
        readIntent(intent)
        initViews()
        if (isModify) {
            initEditMode()
        } else {
            initData()
        }
        // Runs after tradeSettlement exists because updateRemainHint reads its old amount in edit
        // mode.
        loadSettlementTrades()
    }

    private fun readIntent(intent: Intent) {
        // In add mode no settlement is read here, and tradeSettlement stays unset until initData.
        trade = intent.getParcelableExtra(PARAM_TRADE)
        type = intent.getIntExtra(PARAM_TYPE, -1)
        isModify = intent.getIntExtra(PARAM_OP_TYPE, -1) == PARAM_OP_TYPE_MODIFY
        if (isModify) {
            tradeSettlement = intent.getParcelableExtra(PARAM_TRADE_SETTLEMENT)
        }
    }

    private fun initViews() {
        setupToolbar(toolbar)

        // Type 0 takes its title from the parent trade's kind via getTypeLabel; 1 and every other
        // value get fixed titles.
        when (type) {
            0 -> {
                ToolbarHelper.setTitle(getTypeLabel())
            }
            1 -> {
                ToolbarHelper.setTitle("尾款结清")
            }
            else -> {
                ToolbarHelper.setTitle("坏账")
            }
        }

        with(MoneyFormatter) {
            setDecimalFilter(money, 2)
        }

        with(LoginNavigator) {
            setMaxLength(memo, 50)
        }

        findViewById<RecyclerView>(R.id.img_list).apply {
            layoutManager = GridLayoutManager(this@TradeSettlementActivity, PHOTOS_GRID_NUM)
            // The 5 dp gap in pixels, e.g. 15 px at a density of 3; the same value is also passed
            // to the adapter together with the column count.
            val px = SizeUtils.dp2px(PHOTOS_GRID_GAP.toFloat())
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each cell gets the gap below and to its right and none on top.
                    outRect.bottom = px
                    outRect.right = px
                    outRect.top = 0
                }
            })
            imageAdapter = ImageGridAdapter(
                this@TradeSettlementActivity,
                px,
                PHOTOS_GRID_NUM
            )
            imageAdapter!!.setListener(
                object : ImageGridAdapter.ImageActionListener<Image> {
                    override fun onAddClicked() {
                        // Visitors are sent to login instead of adding images; non-VIP users may
                        // hold only one image, so a second add shows the VIP prompt.
                        if (BkApp.currUser.userIsVisitor()) {
                            LoginNavigator.toLogin(this@TradeSettlementActivity)
                            return
                        }

                        if (images.size > 0 && !BkApp.currUser.isUserVip()) {
                            showVipDialog()
                            return
                        }

                        showImageDialog()
                    }

                    override fun onDeleteClicked(image: Image?) {
                        removeImage(image!!)
                    }

                    override fun onPreviewClicked(clickImage: Image) {
                        // Collects every image name in adapter order and uses the index of the
                        // clicked name as the starting page; with duplicate names the last match
                        // wins.
                        val list = imageAdapter?.getImageList() as ArrayList<Image>
                        val imagePaths = ArrayList<String>()
                        var position = 0
                        for ((index, image) in list.withIndex()) {
                            imagePaths.add(image.imageName)
                            if (clickImage.imageName == image.imageName) {
                                position = index
                            }
                        }
                        startActivity(ImageActivity.newIntent(imagePaths, position))
                    }

                })
            adapter = imageAdapter
        }

        save.setOnClickListener(this)
        time_layout.setOnClickListener(this)
        pay_type_layout.setOnClickListener(this)

        // The account row is hidden for trade types 2 and 5 and shown for all others.
        when (trade.type) {
            2, 5 -> {
                pay_type_layout.visibility = View.GONE
            }
            else -> {
                pay_type_layout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the form from the stored settlement: amount with the cursor at its end, date through
     * onDateSelected, memo, then the account name and images loaded asynchronously.
     */
    private fun initEditMode() {
        with(MoneyFormatter) {
            money.setText(formatMoney(tradeSettlement.money))
        }

        money.setSelection(money.length())

        val cal = DateUtils.getTodayCalendar()
        // The stored date string is parsed back into a calendar so its fields can be passed as
        // year, zero-based month and day.
        cal.time = DateUtils.parseDate(tradeSettlement.date)
        onDateSelected(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
        memo.setText(tradeSettlement.memo)

        loadPayAccount()
        loadImages()
    }

    /**
     * Order matters: buildSettlementTrade must assign tradeSettlement before setDateToToday writes
     * its date.
     */
    private fun initData() {
        buildSettlementTrade()
        setDateToToday()
    }

    @SuppressLint("CheckResult", "AutoDispose")
    private fun addImages(imagePaths: List<String>) {
        showToast("图片存储中，请稍后...")

        // Each picked path is copied into storage under a fresh id, and that id becomes the Image
        // name, linked to tradeSettlement.tradeId by createImageEntity.
        val observable = Flowable.fromIterable(imagePaths).map { imagePath ->
            val imageName = UuidGenerator.newId()
            ImageStorage.saveImage(application, imagePath, imageName)
            createImageEntity(imageName)
        }

        // toList gathers all saves into one emission, so images and the adapter are updated once
        // and only if every copy succeeded; any failure drops the whole batch and shows an error
        // toast.
        observable.toList()
            .applyWorkerThreadSingle().subscribe({
                images.addAll(it)
                imageAdapter?.addImages(it, true)
            }) { throwable ->
                dismissProgressDialog()
                showToast("保存图片出错")
                LogUtils.e(
                    "addImages failed!",
                    throwable
                )
            }
    }

    /**
     * Shown when a non-VIP user already has one image; the positive button opens VipActivity.
     */
    private fun showVipDialog() {
        AlertDialog.Builder(this@TradeSettlementActivity)
            .setTitle("温馨提示")
            .setMessage("开通会员最多可添加4张图片哦")
            .setPositiveButton("立即开通") { dialog, _ ->
                startActivity(
                    Intent(
                        this@TradeSettlementActivity,
                        VipActivity::class.java
                    )
                )
                dialog.dismiss()
            }
            .setNegativeButton("暂不开通") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showImageDialog() {
        // The dialog is built once and reused; its width is set to 80% of the display width, e.g.
        // 864 px on a 1080 px wide display.
        if (imageDialog == null) {
            imageDialog = Dialog(this, R.style.dialog1)
            imageDialog!!.setContentView(R.layout.dialog_image_select)

            val wm = windowManager
            val display = wm.defaultDisplay

            val w = imageDialog!!.window
            if (w != null) {
                val p1 = w.attributes
                p1.width = (display.width * 0.8).toInt()
                w.attributes = p1
            }

            imageDialog!!.findViewById<TextView>(R.id.from_album).setOnClickListener(this)
            imageDialog!!.findViewById<TextView>(R.id.take_picture).setOnClickListener(this)
        }
        imageDialog!!.show()
    }

    private fun dismissImageDialog() {
        if (imageDialog != null) {
            imageDialog!!.dismiss()
        }
    }

    /**
     * The picker is created once with future dates filtered; each opening starts at the parent
     * trade's date, not the currently chosen date, and onDateSelected still checks both bounds.
     */
    private fun showDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog()
            datePickerDialog?.setIsFilterFutureDate(true)
            datePickerDialog?.setDateListener(this)
        }
        val cal = DateUtils.getTodayCalendar()
        cal.time = DateUtils.parseDate(trade.date)
        datePickerDialog?.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
        datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")
    }

    /**
     * Only runs when the settlement has an account id; the label shows the name of that account
     * looked up in the current group.
     */
    private fun loadPayAccount() {
        val payTypeId = tradeSettlement.payTypeId
        if (payTypeId != null) {
            // The lookup is wrapped in Optional because an RxJava 2 Single cannot emit null; a
            // missing account leaves the label unchanged.
            val observable: Single<Optional<Account>> =
                Single.create<Optional<Account>> { emitter ->
                    val account: Account? =
                        BkDb.getInstance().accountDao().getAccountById(BkApp.currGroupId,
                            payTypeId
                        )
                    if (account == null) {
                        emitter.onSuccess(Optional.empty())
                    } else {
                        emitter.onSuccess(Optional.of<Account>(account))
                    }
                }
            observable.applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({
                    if (it.isPresent()) {
                        val account = it.get()
                        pay_type.text = account.name
                    }
                }) {
                    showToast("读取失败")
                    LogUtils.e(
                        "initAccount failed->",
                        it
                    )
                }
        }
    }

    private fun openImageSelector() {
        val intent = Intent(this@TradeSettlementActivity, ImagesSelectorActivity::class.java)
        // Remaining slots are the cap minus images already attached, e.g. a VIP with one image may
        // pick 3 more, and a non-VIP with none may pick 1.
        val imageMaxCount = if (BkApp.currUser.isUserVip()) 4 else 1
        intent.putExtra("selector_max_image_number", imageMaxCount - images.size)
        intent.putExtra("selector_min_image_size", 10000)
        intent.putExtra("selector_show_camera", false)
        // The result arrives in onActivityResult under request code 529.
        startActivityForResult(intent, 529)
    }

    private fun showAccountDialog() {
        // The dialog is built on first use with the current account id in its arguments; later
        // openings pass the id through setSelectedAccountId instead. A selection writes payTypeId
        // and updates the label.
        if (accountDialog == null) {
            accountDialog = AccountSelDialog()
            val bundle = Bundle()
            bundle.putString("SEL_ACCOUNT_ID", tradeSettlement.payTypeId)
            accountDialog!!.arguments = bundle

            accountDialog!!.setListener(object : AccountSelDialog.OnAccountSelectedListener {
                override fun onAccountSelected(account: Account) {
                    tradeSettlement.payTypeId = account.accountId
                    pay_type.text = account.name
                }
            })
        } else {
            accountDialog!!.setSelectedAccountId(tradeSettlement.payTypeId)
        }
        accountDialog!!.show(supportFragmentManager, "AccountSelDialog")
    }

    /**
     * Queries settlements of the parent trade by group, trade id and type id; typeId must not be
     * null, since !! throws otherwise. The result replaces the cached list and refreshes the hint.
     */
    private fun loadSettlementTrades() {
        BkDb.getInstance().tradeDao()
            .getSettlementTradeList(
                BkApp.currGroupId,
                trade.tradeId,
                trade.typeId!!
            )
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ trades ->
                settlementTrades.clear()
                settlementTrades.addAll(trades)
                updateRemainHint()
            }) {
                showToast("读取失败")
                LogUtils.e(
                    "loadHasSettlementTrade failed->",
                    it
                )
            }

    }

    private fun updateRemainHint() {
        // Remaining is the trade amount minus the sum of its settlements, leaving out this
        // record's old amount when editing. Example: trade 1000, settlements 300 and 200, editing
        // the 200 one: paid 300, remaining 700.
        val remain: Double = if (!settlementTrades.isEmpty()) {
            var hasPaied = 0.0
            for (one in settlementTrades) {
                hasPaied += one.money
            }

            // 是新增单据并且已经有结算记录:已结金额=所有已经结算的金额
            if (isModify) {
                val oldMoney = tradeSettlement.money
                hasPaied -= oldMoney
            }
            // 是修改单据并且已经有结算记录:已结金额=所有已经结算的金额-当前这单结算单旧的金额
            trade.money - hasPaied
        } else {
            // 没有结算记录:已结金额=0
            trade.money
        }
        val text = SpanUtils.with(findViewById<TextView>(R.id.text_hint))
        // Only trade types 1, 2, 4 and 5 get a label prefix; other types show just the amount.
        val typeLabel = when (trade.type) {
            1 -> "剩余应收款"
            2 -> "剩余发货款"
            4 -> "剩余应付款"
            5 -> "剩余收货款"
            else -> ""
        }
        text.append(typeLabel)
        text.append(with(MoneyFormatter) { formatMoney(remain) })
        text.setForegroundColor(ColorUtils.getColor(R.color.text_third))
        // Applies the built span to text_hint.
        text.create()
    }

    private fun setDateToToday() {
        val cal = DateUtils.getTodayCalendar()
        onDateSelected(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
    }

    private fun removeImage(image: Image) {
        images.remove(image)
        imageAdapter?.addImages(images, false)
    }

    /**
     * Stores the records in the local database only. Type 0 passes no parent trade; other types
     * mark the parent state 1 and store it with the settlement. On success a TradeEvent with 1 for
     * edit and 0 for add is posted and the screen closes.
     */
    private fun submitVisitorTrade() {
        val observable = if (type == 0) {
            BkDb.getInstance().tradeDao().addVisitorUserSettleTrade(null, tradeSettlement)
        } else {
            trade.state = 1
            BkDb.getInstance().tradeDao().addVisitorUserSettleTrade(trade, tradeSettlement)
        }
        observable
            .applyWorkerThreadSingle().`as`(bindAutoDispose())
            .subscribe({
                showToast("添加成功")
                BkApp.eventBus
                    .post(
                        TradeEvent(
                            trade,
                            if (isModify) 1 else 0
                        )
                    )
                finish()
            }) {
                showToast("添加失败")
                LogUtils.e(
                    "addVisitorUserSettleTrade failed->",
                    it
                )
                dismissProgressDialog()
            }
    }

    private fun submitTrade() {
        // Signed-in saves go only to the server first; without a connection nothing is sent or
        // stored.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        // Type 0 sends only the settlement and images, updating or adding. Other types set the
        // parent state to 1; edits still send only the settlement via updateTrade, while a new one
        // goes through settlementTrade with the parent included.
        val observable = if (type == 0) {
            if (isModify) {
                BkApp.apiService
                    .updateTrade(TradeData(tradeSettlement, images))
            } else {
                BkApp.apiService
                    .addTrade(TradeData(tradeSettlement, images))
            }
        } else {
            trade.state = 1
            if (isModify) {
                BkApp.apiService
                    .updateTrade(TradeData(tradeSettlement, images))
            } else {
                BkApp.apiService
                    .settlementTrade(TradeData(trade, tradeSettlement, images))
            }
        }

        observable.applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({
                // Only a successful response with data is persisted: the server's returned records
                // are written locally, listeners get a TradeEvent, the returned images are queued
                // for upload, and the screen closes. A successful response without data leaves the
                // screen open with no message.
                if (it.isResultOk()) {
                    val result = it.data
                    if (result != null) {
                        showToast(if (isModify) "修改成功" else "添加成功")
                        if (type == 0) {
                            BkDb.getInstance().tradeDao()
                                .addModifyTrade(result.trade, result.imageList, isModify)
                        } else {
                            BkDb.getInstance().tradeDao()
                                .settlementTrade(
                                    result.trade,
                                    result.settlementTrade,
                                    result.imageList,
                                    isModify
                                )
                        }

                        BkApp.eventBus.post(
                            TradeEvent(
                                trade,
                                if (isModify) 1 else 0
                            )
                        )
                        BkApp.imageUploader.uploadImages(result.imageList)
                        finish()
                    }
                } else {
                    // On a failure response its description is shown and the screen stays open.
                    showToast(it.desc)
                }
            }) {
                showToast(if (isModify) "修改失败" else "添加失败")
                LogUtils.e(
                    "addModifyTrade failed->",
                    it
                )
            }
    }

    /**
     * 校验数据是否合法，不合法弹Toast提示，如果合法，存储数据
     */
    private fun validateAndSave() {
        // 校验金额字段
        val moneyStr = money.text.toString().trim()
        if (TextUtils.isEmpty(moneyStr)) {
            showToast("金额不能为空哦")
            return
        } else if ((moneyStr.toDoubleOrNull() ?: 0.0) == 0.0) {
            showToast("金额不能为0哦")
            return
        }

        // 校验金额是否超出
        val money = moneyStr.toDouble()
        // Same remaining computation as updateRemainHint, recomputed from settlementTrades at save
        // time.
        var hasPaied = 0.0
        var remainPaied = trade.money
        if (!settlementTrades.isEmpty()) {
            for (one in settlementTrades) {
                hasPaied += one.money
            }
            if (isModify) {
                hasPaied -= this.tradeSettlement.money
            }
            remainPaied = trade.money - hasPaied
        }
        // Type 0 needs an amount strictly below the remaining balance; type 1 needs it to match to
        // the cent, e.g. remaining 700 accepts 700.00 but rejects 699.99; other types are not
        // bounded.
        if (type == 0 && money >= remainPaied) {
            showToast("金额超出限制")
            return
        } else if (type == 1 && Math.round(money * 100) != Math.round(remainPaied * 100)) {
            showToast("请输入正确的金额")
            return
        }

        // The amount is stored before the date check, so a return on a missing date still leaves
        // it on tradeSettlement.
        tradeSettlement.money = moneyStr.toDouble()

        // 校验日期字段
        if (TextUtils.isEmpty(tradeSettlement.date)) {
            showToast("请选择时间")
            return
        }

        tradeSettlement.memo = memo.text.toString()

        // Visitors save locally; everyone else goes through the server.
        if (BkApp.currUser.userIsVisitor()) {
            submitVisitorTrade()
        } else {
            submitTrade()
        }
    }

    /**
     * The Image links to the settlement by its tradeId and records the current user and group.
     */
    private fun createImageEntity(imageName: String): Image {
        return Image(
            imageName,
            tradeSettlement.tradeId,
            0, BkApp.currUserId,
            BkApp.currGroupId
        )
    }

    /**
     * Creates a new settlement with a fresh id, copying book, type and typeId from the parent,
     * with state 1. tradeType and billTypeId follow the parent type: 1 gives 0 and 1, 2 gives 1
     * and 2, 4 gives 1 and 3, 5 gives 0 and 4; other types leave Trade's defaults.
     */
    private fun buildSettlementTrade() {
        tradeSettlement = Trade(
            UuidGenerator.newId(),
            bookId = trade.bookId,
            groupId = BkApp.currGroupId,
            userId = BkApp.currUserId,
            type = trade.type,
            typeId = trade.typeId,
            state = 1
        )

        when (trade.type) {
            1 -> {
                tradeSettlement.tradeType = 0
                tradeSettlement.billTypeId = "1"
            }
            2 -> {
                tradeSettlement.tradeType = 1
                tradeSettlement.billTypeId = "2"
            }
            4 -> {
                tradeSettlement.tradeType = 1
                tradeSettlement.billTypeId = "3"
            }
            5 -> {
                tradeSettlement.tradeType = 0
                tradeSettlement.billTypeId = "4"
            }
        }
    }

    /**
     * Loads the images stored for this settlement, replaces images with that list, then shows them
     * in the adapter.
     */
    private fun loadImages() {
        BkDb.getInstance().imageDao().getImageByForeignId(tradeSettlement.tradeId)
            .applyWorkerThreadSingle().`as`(bindAutoDispose())
            .subscribe({ imgs: List<Image> ->
                images = imgs as MutableList<Image>
                imageAdapter?.addImages(imgs, true)
            }) { e ->
                LogUtils.e(
                    "initImages failed->",
                    e
                )
            }
    }

    /**
     * Title for type 0 screens, chosen by parent trade type; types other than 1, 2, 4 and 5 give
     * an empty title.
     */
    private fun getTypeLabel(): String {
        return when (trade.type) {
            1 -> {
                "部分收款"
            }
            2 -> {
                "部分发货"
            }
            4 -> {
                "部分付款"
            }
            5 -> {
                "部分收货"
            }
            else -> {
                ""
            }
        }
    }


    companion object {
        /**
         * Five grid columns with a 5 dp gap between cells.
         */
        private const val PHOTOS_GRID_NUM = 5
        private const val PHOTOS_GRID_GAP = 5


        private const val PARAM_TRADE = "PARAM_TRADE"
        private const val PARAM_TRADE_SETTLEMENT = "PARAM_TRADE_SETTLEMENT"
        private const val PARAM_OP_TYPE = "PARAM_OP_TYPE"
        private const val PARAM_OP_TYPE_ADD = 0
        private const val PARAM_OP_TYPE_MODIFY = 1
        private const val PARAM_TYPE = "PARAM_TYPE"

        /**
         * Intent for add mode: no settlement extra, so the screen builds a new one.
         */
        fun createAddIntent(trade: Trade, type: Int): Intent {
            val intent = Intent(BkApp.appContext, TradeSettlementActivity::class.java)
            intent.putExtra(TradeSettlementActivity.PARAM_TRADE, trade)
            intent.putExtra(TradeSettlementActivity.PARAM_TYPE, type)
            intent.putExtra(TradeSettlementActivity.PARAM_OP_TYPE, TradeSettlementActivity.PARAM_OP_TYPE_ADD)
            return intent
        }

        /**
         * Intent for edit mode: carries the existing settlement, which readIntent loads and
         * initEditMode shows.
         */
        fun createSettlementIntent(trade: Trade, tradeSettlement: Trade, type: Int): Intent {
            val intent =
                Intent(BkApp.appContext, TradeSettlementActivity::class.java)
            intent.putExtra(TradeSettlementActivity.PARAM_TRADE, trade)
            intent.putExtra(TradeSettlementActivity.PARAM_TRADE_SETTLEMENT, tradeSettlement)
            intent.putExtra(TradeSettlementActivity.PARAM_TYPE, type)
            intent.putExtra(TradeSettlementActivity.PARAM_OP_TYPE, TradeSettlementActivity.PARAM_OP_TYPE_MODIFY)
            return intent
        }

    }

}
