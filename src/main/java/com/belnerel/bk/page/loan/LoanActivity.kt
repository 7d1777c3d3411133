/*
 * Screen for adding or editing a loan, which is stored as a Loan plus a companion Trade and a list
 * of Image rows. onCreate reads the intent and sets up the views, then either binds the loan and
 * trade passed in for editing or builds new ones. Picker dialogs and child activities write the
 * chosen trader, account, date and period types into loan and trade as soon as they are picked.
 * Saving checks the form; visitors store the loan locally, while signed-in users send it to the
 * server, store the server's reply locally, post a LoanEvent and close.
 */
package com.belnerel.bk.page.loan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.NetworkUtils

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ImageGridAdapter
import com.belnerel.bk.bean.net.LoanData
import com.belnerel.bk.bus.LoanEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Loan
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.ImageActivity
import com.belnerel.bk.page.trader.TraderActivity
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import com.zfdang.multiple_images_selector.ImagesSelectorActivity

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_loan.*
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator

class LoanActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Builds an intent for editing only, because PARAM_IS_MODIFY is always true here;
         * readIntent treats an intent without that extra as a new loan.
         */
        fun newIntent(loanType: Int, loan: Loan, loanTrade: Trade): Intent {
            val intent = Intent(BkApp.appContext, LoanActivity::class.java)
            intent.putExtra("PARAM_LOAN_TYPE", loanType)
            intent.putExtra("PARAM_LOAN", loan)
            intent.putExtra("PARAM_LOAN_TRADE", loanTrade)
            intent.putExtra("PARAM_IS_MODIFY", true)
            return intent
        }
    }

    /**
     * When editing, loan and trade come from the intent; otherwise createLoan and createTrade
     * build them. Much of the code below dereferences them with !!, so they must be set before any
     * save or image action.
     */
    private var loan: Loan? = null
    private var trade: Trade? = null
    private var modify: Boolean = false
    private var loanType: Int = 0

    private var adapter: ImageGridAdapter? = null
    /**
     * Images attached to the trade, sent with the loan on save. addImages, loadImages and
     * onDeleteClicked keep this list in step with the adapter, and its size drives the VIP prompt
     * and the picker limit.
     */
    private var images: MutableList<Image> = ArrayList(4)

    /**
     * Last chosen trader, handed back to TraderActivity so it can show the current choice.
     */
    private var trader: Trader? = null
    /**
     * Created on first use and reused after that.
     */
    private var accountDialog: AccountSelDialog? = null

    private var datePickerDialog: DatePickerDialog? = null

    @SuppressLint("CheckResult", "AutoDispose")
    private fun addImages(paths: List<String>?) {
        if (paths == null || paths.isEmpty()) {
            return
        }

        showToast("图片存储中，请稍后...")
        // Each picked path is saved under a new id on a worker thread and turned into an Image
        // linked to the current trade, so trade must already exist.
        Flowable.fromIterable(paths)
            .map { path ->
                val uuid = UuidGenerator.newId()
                ImageStorage.saveImage(application, path, uuid)
                // Images and the adapter both get the whole batch only once every path has been
                // saved.
                createImage(uuid)
            }.toList()
            .applyWorkerThreadSingle()
            .subscribe({ list ->
                images.addAll(list)
                adapter?.addImages(list, true)
            }, { err ->
                showToast("保存图片出错")
                LogUtils.e("addImages failed!", err)
            })
    }

    private fun submitLoan() {
        // Checked first so an offline user sees a message instead of a failed request.
        val isConnected = NetworkUtils.isConnected()
        if (!isConnected) {
            showToast("请检查网络连接")
            return
        }
        // The same LoanData payload goes to either the update or the add endpoint, depending on
        // modify.
        val single = if (modify) {
            BkApp.apiService.updateLoan(LoanData(loan!!, trade, images))
        } else {
            BkApp.apiService.addLoan(LoanData(loan!!, trade, images))
        }
        single.applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ result ->
                if (result.isResultOk()) {
                    // If the server reports success but returns no data, nothing is stored and the
                    // screen stays open.
                    val loanData = result.data
                    if (loanData != null) {
                        // Stores the server's copy of the loan, trade and images locally, then
                        // uploads the image files listed in that reply.
                        BkDb.instance.loanDao().addModifyLoan(loanData.loan, loanData.LoanTrade, loanData.imageList, modify)
                        BkApp.imageUploader.uploadImages(loanData.imageList)
                        showToast(if (modify) "修改成功" else "添加成功")
                        // Listeners get 1 for an edit and 0 for a new loan. The event carries this
                        // screen's loan, not the server's copy.
                        BkApp.eventBus.post(LoanEvent(loan!!, if (modify) 1 else 0))
                        finish()
                    }
                } else {
                    showToast(result.desc)
                }
            }, { err ->
                showToast(if (modify) "修改失败" else "添加失败")
                LogUtils.e("addModifyLoan failed->", err)
            })
    }

    /**
     * Visitors save only to the local database: there is no network check, no server call and no
     * image list, because onAddClicked sends visitors to login.
     */
    private fun submitVisitorLoan() {
        BkDb.instance.loanDao()
            .addVisitorUserLoan(loan!!, trade!!)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({
                showToast("添加成功")
                BkApp.eventBus.post(LoanEvent(loan!!, 0))
                finish()
            }, { err ->
                showToast("添加失败")
                LogUtils.e("addVisitorUserLoan failed->", err)
            })
    }

    private fun saveForm() {
        // Checks run in this order: trader, money, time, rate. The first failure shows a message
        // and stops. Values that pass are written into loan before the later checks run, so a save
        // that stops partway can leave loan partly updated.
        if (TextUtils.isEmpty(loan?.traderId)) {
            showToast(if (isLendOut()) "请选择借款人" else "请选择贷款人")
            return
        }

        val moneyStr = money.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(moneyStr)) {
            showToast("金额不能为空")
            return
        }

        // Text that can't be parsed becomes 0.0 and fails the zero check; for example, a lone "."
        // is rejected.
        val money = moneyStr.toDoubleOrNull() ?: 0.0
        if (money == 0.0) {
            showToast("金额不能不0")
            return
        }
        // The rounded amount goes into both loan and trade so the two records agree.
        loan?.money = MoneyFormatter.round(2, money)
        trade?.money = MoneyFormatter.round(2, money)

        val timeStr = time.text.toString().trim { it <= ' ' }
        // An empty time field keeps whatever time loan already holds; a value of 0 is rejected.
        if (!TextUtils.isEmpty(timeStr)) {
            val timeInt = timeStr.toInt()
            if (timeInt == 0) {
                showToast("请输入有效时间")
                return
            }
            loan?.time = timeInt
        }

        val rateStr = rate.text.toString().trim { it <= ' ' }
        // The rate is checked as a number but stored as the trimmed text, so "5.0" is saved as
        // "5.0". "0", "0.00" or text that isn't a number is rejected.
        if (!TextUtils.isEmpty(rateStr)) {
            val rateDouble = rateStr.toDoubleOrNull() ?: 0.0
            if (rateDouble == 0.0) {
                showToast("请输入有效利率")
                return
            }
            loan?.rate = rateStr
        }

        loan?.memo = memo.text.toString().trim { it <= ' ' }
        if (BkApp.currUser.userIsVisitor()) {
            submitVisitorLoan()
        } else {
            submitLoan()
        }
    }

    private fun readIntent(intent: Intent) {
        // loanType 0 means lending out (see isLendOut); a missing extra defaults to lending out.
        loanType = intent.getIntExtra("PARAM_LOAN_TYPE", 0)

        modify = intent.getBooleanExtra("PARAM_IS_MODIFY", false)
        // Loan and trade are read only when editing; for a new entry they stay null until initData
        // builds them.
        if (modify) {
            loan = intent.getParcelableExtra("PARAM_LOAN")
            trade = intent.getParcelableExtra("PARAM_LOAN_TRADE")
        }
    }

    private fun loadAccount() {
        val accountId = loan?.accountId
        if (accountId != null) {
            // Reads the account name on a worker thread. A missing account leaves the label
            // unchanged, while a database error shows a message.
            Single.create(AccountByIdSource(accountId))
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({ op ->
                    if (op.isPresent()) {
                        account_name.text = op.get().name
                    }
                }, { err ->
                    showToast("读取失败")
                    LogUtils.e("initAccount failed->", err)
                })
        }
    }

    private fun initData() {
        // createLoan must run before createTrade, which copies loan.loanId into the trade's
        // typeId.
        createLoan()
        createTrade()

        bindHeader()
    }

    private fun bindHeader() {
        // The account label and the date row depend on the loan's direction and start date.
        account_desc.text = if (isLendOut()) "借出账户" else "借入账户"
        start_time.text = loan?.startTime
    }

    private fun loadImages() {
        // Loads the images stored against this trade's id, the same foreign id that createImage
        // gives new images. The result replaces the images list rather than adding to it.
        BkDb.instance.imageDao()
            .getImageByForeignId(trade!!.tradeId)
            .applyWorkerThreadSingle()
            .`as`(bindAutoDispose())
            .subscribe({ list ->
                images = list as MutableList<Image>
                adapter?.addImages(list, true)
            }, InitImagesErrorHandler)
    }

    private fun bindLoan() {
        // Moves the cursor to the end of the formatted amount and focuses the field for editing.
        money.setText(MoneyFormatter.formatMoney(loan!!.money))
        money.setSelection(money.length())
        money.requestFocus()
        if (loan?.time != null) {
            time.setText(loan?.time?.toString())
        }
        if (loan?.rate != null) {
            rate.setText(loan?.rate.toString())
        }
        memo.setText(loan?.memo)

        // Selects the stored period types in the buttons, writing them back into loan as
        // updateTypeButtons does.
        updateTypeButtons(1, loan?.timeType)
        updateTypeButtons(0, loan?.rateType)

        start_time.text = loan?.startTime

        // The three lookups run separately, and each fills its own label or list when it finishes.
        loadTrader()
        loadAccount()
        loadImages()
    }

    private fun loadTrader() {
        val traderId = loan?.traderId
        if (traderId != null) {
            // Uses the lookup that ignores the deleted flag, so a trader removed later still shows
            // its name on an older loan.
            BkDb.instance.traderDao()
                .getTraderByTraderIdIgnoreDelete(traderId)
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe({ trader ->
                    this.trader = trader
                    person.text = this.trader?.name
                }, TraderErrorHandler)
        }
    }

    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle(when {
            modify -> if (isLendOut()) "编辑借出款" else "编辑借入款"
            else -> if (isLendOut()) "添加借出款" else "添加借入款"
        })

        // The amount allows 2 decimals and the rate 3; the memo is capped at 50 characters.
        MoneyFormatter.setDecimalFilter(money, 2)
        MoneyFormatter.setDecimalFilter(rate, 3)
        LoginNavigator.setMaxLength(memo, 50)

        // Marks month as selected in both groups. This also writes 1 into both period types of any
        // loan that already exists at this point.
        updateTypeButtons(1, 1)
        updateTypeButtons(0, 1)

        val imageList = findViewById<RecyclerView>(R.id.img_list)
        // Five-column grid with 5 dp spacing; the adapter gets the same spacing and column count.
        imageList.layoutManager = GridLayoutManager(this, 5)
        val space = SizeUtils.dp2px(5f)
        imageList.addItemDecoration(SpacingItemDecoration(space))
        adapter = ImageGridAdapter(this, space, 5)
        val listener = object : ImageGridAdapter.ImageActionListener<Image> {
            override fun onAddClicked() {
                // Visitors are sent to login first. A non-VIP user who already has one image gets
                // the VIP prompt, so non-VIP users can attach only one image.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@LoanActivity)
                    return
                }
                if (images.size > 0 && !BkApp.currUser.isUserVip()) {
                    showVipDialog()
                    return
                }

                showImageSourceDialog()
            }

            override fun onPreviewClicked(clickImage: Image) {
                // Finds the clicked image's position by name so ImageActivity opens on it. If
                // names repeat, the last match wins; if nothing matches, it opens at 0.
                val allImages = adapter?.getImageList() as ArrayList
                val list = ArrayList<String>()
                var index = 0
                for (i in 0 until allImages.size) {
                    val item = allImages[i]
                    list.add(item.imageName)
                    if (clickImage.imageName == item.imageName) index = i
                }
                startActivity(ImageActivity.newIntent(list, index))
            }

            override fun onDeleteClicked(image: Image?) {
                // Removes the image from both the backing list and the adapter, so the saved list
                // matches what is shown.
                images.remove(image!!)
                adapter?.removeImage(image)
            }

        }
        adapter?.setListener(listener)
        imageList.adapter = adapter

        // All of these views route their clicks to onClick.
        findViewById<View>(R.id.person_layout).setOnClickListener(this)
        findViewById<View>(R.id.start_time_layout).setOnClickListener(this)
        findViewById<View>(R.id.account_layout).setOnClickListener(this)
        findViewById<View>(R.id.time_year).setOnClickListener(this)
        findViewById<View>(R.id.time_month).setOnClickListener(this)
        findViewById<View>(R.id.time_day).setOnClickListener(this)
        findViewById<View>(R.id.rate_year).setOnClickListener(this)
        findViewById<View>(R.id.rate_month).setOnClickListener(this)
        findViewById<View>(R.id.rate_day).setOnClickListener(this)
        findViewById<View>(R.id.save).setOnClickListener(this)
    }

    private fun isLendOut(): Boolean {
        return loanType == 0
    }

    /**
     * The image is keyed by the trade id so loadImages can find it again; trade must be set.
     */
    private fun createImage(uuid: String): Image {
        return Image(uuid, trade!!.tradeId, 0, BkApp.currUserId, BkApp.currGroupId)
    }

    private fun createLoan() {
        // Defaults are today as the start date and month (1) for both period types, which match
        // the buttons initViews marks.
        loan = Loan(
            UuidGenerator.newId(), type = loanType,
            startTime = DateUtils.formatToday(), timeType = 1, rateType = 1,
            groupId = BkApp.currGroupId, userId = BkApp.currUserId
        )
    }

    private fun createTrade() {
        // Lend out gives tradeType 1 and borrowing in gives tradeType 0. payTypeId and traderId are filled
        // in later from the account and trader choices.
        trade = Trade(
            UuidGenerator.newId(), typeId = loan?.loanId,
            date = DateUtils.formatToday(), tradeType = if (isLendOut()) 1 else 0,
            groupId = BkApp.currGroupId,
            userId = BkApp.currUserId,
            type = 8, billTypeId = "7",
            state = 1
        )
    }

    private fun openImagePicker() {
        val intent = Intent(this@LoanActivity, ImagesSelectorActivity::class.java)
        // The picker limit is the number of slots left. For example, a VIP with 3 images may pick
        // 1 more, and a non-VIP with none may pick 1. The result returns with request 529.
        val max = if (BkApp.currUser.isUserVip()) 4 else 1
        intent.putExtra("selector_max_image_number", max - images.size)
        intent.putExtra("selector_min_image_size", 10000)
        intent.putExtra("selector_show_camera", false)
        startActivityForResult(intent, 529)
    }

    // group 0: rate buttons, group 1: time buttons; type 0: day, 1: month, 2: year
    private fun updateTypeButtons(group: Int, type: Int?) {
        // A null type, such as an unset field on an edited loan, leaves both loan and the buttons
        // unchanged.
        if (type == null) {
            return
        }
        if (group == 0) {
            loan?.rateType = type
        } else if (group == 1) {
            loan?.timeType = type
        }

        // The drawables are rebuilt on every call. The day button uses the pair rounded at the
        // start, the year button the pair rounded at the end, and the month button square frames.
        val roundFrameEnd = ShapeDrawables.createPartiallyRoundedDrawable(this, R.color.text_third, 2, 16)
        val strokeFrameEnd = ShapeDrawables.createStrokedPartiallyRoundedDrawable(this, R.color.divider, 2, 1, 16)
        val leftFrame = ShapeDrawables.createRoundedDrawable(this, R.color.text_third, 0)
        val frame = ShapeDrawables.createStrokedDrawable(this, R.color.divider, 0, 1.0f)
        val roundFrameStart = ShapeDrawables.createPartiallyRoundedDrawable(this, R.color.text_third, 2, 17)
        val strokeFrameStart = ShapeDrawables.createStrokedPartiallyRoundedDrawable(this, R.color.divider, 2, 1, 17)
        @ColorInt val textPrimary: Int = ContextCompat.getColor(this, R.color.text_primary)
        @ColorInt val textWhite: Int = ContextCompat.getColor(this, R.color.white)
        // For type 0, 1 or 2, exactly one button in the group gets the filled drawable and white
        // text; the other two get the stroked frame and the primary text color.
        if (group == 0) {
            val yearBtn = findViewById<TextView>(R.id.rate_year)
            val monthBtn = findViewById<TextView>(R.id.rate_month)
            val dayBtn = findViewById<TextView>(R.id.rate_day)
            yearBtn.background = if (type == 2) roundFrameEnd else strokeFrameEnd
            yearBtn.setTextColor(if (type == 2) textWhite else textPrimary)
            monthBtn.background = if (type == 1) leftFrame else frame
            monthBtn.setTextColor(if (type == 1) textWhite else textPrimary)
            dayBtn.background = if (type == 0) roundFrameStart else strokeFrameStart
            dayBtn.setTextColor(if (type == 0) textWhite else textPrimary)
        } else if (group == 1) {
            val yearBtn = findViewById<TextView>(R.id.time_year)
            val monthBtn = findViewById<TextView>(R.id.time_month)
            val dayBtn = findViewById<TextView>(R.id.time_day)
            yearBtn.background = if (type == 2) roundFrameEnd else strokeFrameEnd
            yearBtn.setTextColor(if (type == 2) textWhite else textPrimary)
            monthBtn.background = if (type == 1) leftFrame else frame
            monthBtn.setTextColor(if (type == 1) textWhite else textPrimary)
            dayBtn.background = if (type == 0) roundFrameStart else strokeFrameStart
            dayBtn.setTextColor(if (type == 0) textWhite else textPrimary)
        }
    }

    private fun showAccountDialog() {
        // The dialog is built once; later openings only update which account is preselected.
        if (accountDialog == null) {
            accountDialog = AccountSelDialog()
            val args = Bundle()
            args.putString("SEL_ACCOUNT_ID", loan?.accountId)
            accountDialog?.arguments = args
            accountDialog?.setListener(object : AccountSelDialog.OnAccountSelectedListener {
                override fun onAccountSelected(account: Account) {
                    // The chosen account becomes both the loan's account and the trade's
                    // payTypeId.
                    loan?.accountId = account.accountId
                    trade?.payTypeId = account.accountId
                    account_name.text = account.name
                }
            })
        } else {
            accountDialog?.setSelectedAccountId(loan?.accountId)
        }
        accountDialog?.show(supportFragmentManager, "AccountSelDialog")
    }

    private fun showDatePicker() {
        // Built once with its listener; each opening below resets it to the loan's current start
        // date.
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog()
            datePickerDialog?.setAnimEnabled(true)
            datePickerDialog?.setDateListener(object : DatePickerDialog.OnDateSelListener {
                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    val now = DateUtils.getTodayCalendar()
                    now.set(Calendar.YEAR, year)
                    now.set(Calendar.MONTH, month)
                    now.set(Calendar.DAY_OF_MONTH, day)

                    val todayCalendar = DateUtils.getTodayCalendar()
                    // A date after today's calendar is rejected, and the current date stays as it
                    // was.
                    if (now.after(todayCalendar)) {
                        showToast("不能大于当前时间哦")
                        return
                    }

                    // The same date string goes to loan.startTime, trade.date and the label.
                    val dateStr = DateUtils.formatDate(now.time)
                    loan?.startTime = dateStr
                    trade?.date = dateStr
                    start_time.text = dateStr
                }
            })
        }
        val calendar = DateUtils.getTodayCalendar()
        // Opens on the loan's current start date rather than on today.
        calendar.time = DateUtils.parseDate(loan?.startTime)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        datePickerDialog?.setDate(year, month, day)
        datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")
    }

    private fun showImageSourceDialog() {
        val dialog = Dialog(this, R.style.dialog1)
        dialog.setContentView(R.layout.dialog_image_select)
        val display = windowManager.defaultDisplay
        val lp = dialog.window?.attributes
        // The dialog is 80% of the display width; for example, 864 px on a 1080 px screen.
        lp?.width = (display.width * 0.8).toInt()
        dialog.window?.attributes = lp

        dialog.findViewById<View>(R.id.from_album).setOnClickListener {
            openImagePicker()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.take_picture).setOnClickListener {
            // The camera is used only after CAMERA permission is granted; a denial shows a message
            // and closes the dialog.
            val permission = PermissionUtils.permission("CAMERA")
            permission.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    ImageStorage.takePicture(this@LoanActivity)
                    dialog.dismiss()
                }

                override fun onDenied() {
                    showToast("请授予拍照权限")
                    dialog.dismiss()
                }
            })
            permission.request()
        }
        dialog.show()
    }

    private fun showVipDialog() {
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("开通会员最多可添加4张图片哦")
            .setPositiveButton("立即开通", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    val intent = Intent(this@LoanActivity, VipActivity::class.java)
                    startActivity(intent)
                    dialogInterface?.dismiss()
                }
            })
            .setNegativeButton("暂不开通", DismissClickListener)
            .show()
    }

    // 528: photo taken, 529: images picked, any other request: trader selected
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            529 -> addImages(data?.getStringArrayListExtra("selector_results"))
            528 -> {
                val uriPath = ImageStorage.getPhotoPath()
                // The photo path comes from ImageStorage, not from the returned intent.
                if (uriPath != null && !TextUtils.isEmpty(uriPath)) {
                    addImages(listOf(uriPath))
                }
            }
            else -> {
                if (data == null) {
                    return
                }
                val trader = data.getParcelableExtra<Trader>("PARAM_TRADER")
                // The trader id goes into both loan and trade so the two records agree.
                if (trader != null) {
                    this.trader = trader
                    loan?.traderId = trader.traderId
                    trade?.traderId = this.trader!!.traderId
                    person.text = this.trader?.name
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens trader selection with the current trader; its result is handled in the else
            // branch of onActivityResult.
            R.id.person_layout -> startActivityForResult(TraderActivity.createIntent(true, trader, 2), 256)
            R.id.start_time_layout -> showDatePicker()
            R.id.account_layout -> showAccountDialog()
            R.id.time_year -> updateTypeButtons(1, 2)
            R.id.time_month -> updateTypeButtons(1, 1)
            R.id.time_day -> updateTypeButtons(1, 0)
            R.id.rate_year -> updateTypeButtons(0, 2)
            R.id.rate_month -> updateTypeButtons(0, 1)
            R.id.rate_day -> updateTypeButtons(0, 0)
            R.id.save -> saveForm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan)

        val intent = intent
        // readIntent must run before initViews, because the title depends on modify and loanType.
        readIntent(intent)

        initViews()
        if (modify) {
            bindLoan()
        } else {
            initData()
        }
    }
}
