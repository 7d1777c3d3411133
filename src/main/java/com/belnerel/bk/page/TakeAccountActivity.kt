/*
 * Shows a form for entering a new trade or editing an existing one, inside a book and optionally a
 * project, and saves it. The working record is the single `trade` object: extras, tab changes,
 * pickers and the keyboard each write fields into it, and submitTrade checks it and sends it.
 * Visitors save to the local database only; other users call the API and then store the server's
 * reply locally. onCreate must read the extras and resolve a book before building views and
 * creating or filling the trade, because later steps dereference book. Two bottom sheets swap with
 * the soft keyboard: the number keyboard sheet, and an action sheet that opens when a category
 * must be chosen.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bubble.drawable.BubbleDrawable
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.BillTypeAdapter
import com.belnerel.bk.adapter.ImageGridAdapter
import com.belnerel.bk.bean.net.TradeData
import com.belnerel.bk.bus.AccountChangeEvent
import com.belnerel.bk.bus.BillTypeEvent
import com.belnerel.bk.bus.BookEvent2
import com.belnerel.bk.bus.ProjectEvent
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Account
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.dialog.ProjectSelectDialog
import com.belnerel.bk.dialog.AccountSelDialog
import com.belnerel.bk.page.billtype.ManageBillTypeActivity
import com.belnerel.bk.page.trader.TraderActivity
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.view.ClearEditText
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.view.numKeyboard.KeyboardListener
import com.belnerel.bk.view.numKeyboard.NumEquationView
import com.belnerel.bk.view.numKeyboard.NumKeyboardView
import com.belnerel.bk.view.numKeyboard.NumMoneyView
import com.bossbk.tablayout.QMUITabSegment
import com.bossbk.tablayout.TabSelectedListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaeger.library.StatusBarUtil
import com.zfdang.multiple_images_selector.ImagesSelectorActivity

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.Calendar
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.LoginNavigator

/**
 * Acts as the click listener for every row on the form; onClick routes each tap by view id.
 */
class TakeAccountActivity : BaseActivity(), View.OnClickListener {

    /**
     * Every factory sets PARAM_OP_TYPE to 1 for edit or 0 for new. readIntentExtras treats only 1
     * as edit, so a missing or unknown value opens an empty new trade.
     */
    companion object {
        private const val PARAM_TRADE = "PARAM_TRADE"
        private const val PARAM_OP_TYPE = "PARAM_OP_TYPE"
        private const val PARAM_BOOK = "PARAM_BOOK"
        private const val PARAM_PROJECT = "PARAM_PROJECT"

        fun createEditIntent(trade: Trade, book: Book): Intent {
            return Intent(BkApp.appContext, TakeAccountActivity::class.java).apply {
                putExtra(PARAM_TRADE, trade)
                putExtra(PARAM_BOOK, book)
                putExtra(PARAM_OP_TYPE, 1)
            }
        }

        /**
         * Carries only a book, so the new trade has no project until the user picks one.
         */
        fun createBookIntent(book: Book): Intent {
            return Intent(BkApp.appContext, TakeAccountActivity::class.java).apply {
                putExtra(PARAM_BOOK, book)
                putExtra(PARAM_OP_TYPE, 0)
            }
        }

        /**
         * Carries no book, so readIntentExtras falls back to loadBook, which uses the user's
         * current book id. createNewTrade then copies this project's id into the trade.
         */
        fun createProjectIntent(project: Project): Intent {
            return Intent(BkApp.appContext, TakeAccountActivity::class.java).apply {
                putExtra(PARAM_PROJECT, project)
                putExtra(PARAM_OP_TYPE, 0)
            }
        }

        /**
         * Carries no book, so the book is looked up from the trade's own bookId.
         */
        fun createProjectEditIntent(trade: Trade, project: Project): Intent {
            return Intent(BkApp.appContext, TakeAccountActivity::class.java).apply {
                putExtra(PARAM_TRADE, trade)
                putExtra(PARAM_PROJECT, project)
                putExtra(PARAM_OP_TYPE, 1)
            }
        }
    }

    /**
     * Created on first use by findView and maps view ids to views that have already been looked
     * up.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var trade: Trade? = null
    private var book: Book? = null
    private var project: Project? = null
    /**
     * Starts from the extras. submitNormalTrade sets it to false after a successful
     * save-and-continue, so the next save adds a new record.
     */
    private var isEditMode = false
    /**
     * Index of the selected tab in tabTitles (0 to 5). computeTradeIndex can set 6 for a stored
     * type it does not know.
     */
    private var tradeTypeIndex: Int = 0

    /**
     * Same list instance that backs bookListAdapter, so loadBooksInSet refills it in place instead
     * of replacing it.
     */
    private val books = mutableListOf<Book>()
    private val projects = mutableListOf<Project>()
    /**
     * Numeric trade type taken from the tab by updateTypeState. It is -1 until the first update
     * and is read by computeTypeFilter.
     */
    private var tradeType: Int = -1
    private var bookPopup: PopupWindow? = null
    private var billTypeAdapter: BillTypeAdapter? = null
    private var imageAdapter: ImageGridAdapter? = null
    /**
     * Assigned in initViews. The expand and collapse helpers must not run before that.
     */
    private lateinit var keyboardSheet: BottomSheetBehavior<LinearLayout>
    private lateinit var actionSheet: BottomSheetBehavior<LinearLayout>
    private var accountDialog: AccountSelDialog? = null
    private var projectDialog: ProjectSelectDialog? = null
    private var dateDialog: DatePickerDialog? = null
    /**
     * Images attached to the current trade. They are sent in TradeData, and their count sets how
     * many more openImagePicker allows.
     */
    private var images = mutableListOf<Image>()
    private var trader: Trader? = null
    private var billType: BillType? = null
    /**
     * The order of these six titles is the tab index used by updateTypeState, computeTradeIndex
     * and openTraderPicker.
     */
    private val tabTitles = arrayListOf("预付款", "应付款", "支出", "收入", "应收款", "预收款")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_account)

        // Must run before initViews, because setupTabs reads isEditMode, trade and book to pick
        // the tab and show the book name.
        readIntentExtras()
        initViews()

        // Edit mode fills the form from the passed trade. Otherwise a fresh trade is built, which
        // needs book already set.
        if (isEditMode) {
            fillEditTrade()
        } else {
            initNewTrade()
        }
        loadBooksInSet()
        loadProjectsInSet()
        // Uses book!!, so book must be resolved by now. The first query also reads the tradeType
        // that setupTabs set in initViews.
        loadBillTypes(trade?.billTypeId)
        subscribeBus()
    }

    /**
     * Reads the extras that the companion factories write.
     */
    private fun readIntentExtras() {
        trade = intent.getParcelableExtra(PARAM_TRADE)
        book = intent.getParcelableExtra(PARAM_BOOK)
        project = intent.getParcelableExtra(PARAM_PROJECT)
        isEditMode = intent.getIntExtra(PARAM_OP_TYPE, -1) == 1

        // Book is missing for the project intents, so it is looked up from the trade or the user's
        // current book.
        if (book == null) {
            loadBook()
        }
    }

    /**
     * Looks each id up once with findViewById and serves repeats from viewCache. The cast is
     * unchecked, so asking for the wrong view type fails where the caller uses the result, not
     * here.
     */
    private fun <T : View> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    private fun initViews() {
        val toolbar: RelativeLayout = findViewById(R.id.toolbar)
        // Pads the toolbar by the status bar height so its content sits below the status bar.
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        setupToolbar(toolbar)

        val scrollParams = findView<LinearLayout>(R.id.scroll_view).layoutParams as ViewGroup.MarginLayoutParams
        // The negative top margin pulls the scroll area up by the same height, under the status
        // bar.
        scrollParams.topMargin = -BarUtils.getStatusBarHeight()
        findView<LinearLayout>(R.id.scroll_view).layoutParams = scrollParams

        with(findView<QMUITabSegment>(R.id.tab_title)) {
            setDefaultSelectedColor(ColorUtils.getColor(R.color.text_primary))
            setDefaultNormalColor(ColorUtils.getColor(R.color.text_second))
            setTabTextSize(resources.getDimension(R.dimen.sub_title_text_size_small).toInt())
            setItemSpaceInScrollMode(55)
            setIndicatorDrawable(resources.getDrawable(R.drawable.bg_tab_indicator))
            // A tab change stores the index and re-derives the trade type, the settlement fields
            // and the category list in updateTypeState.
            addOnTabSelectedListener(object : TabSelectedListener() {
                override fun onTabSelected(index: Int) {
                    // 交易类型切换
                    tradeTypeIndex = index
                    updateTypeState()
                }
            })
        }
        // Sets the index before setupTabs, so selectTab starts on the stored type's tab in edit
        // mode and on tab 2 for a new trade.
        computeTradeIndex()
        setupTabs()
        /*----------------------- bill list ------------------------*/
        findView<RecyclerView>(R.id.bill_type_list).layoutManager = GridLayoutManager(this, 5)
        billTypeAdapter = BillTypeAdapter(findView(R.id.bill_type_list))
        findView<RecyclerView>(R.id.bill_type_list).adapter = billTypeAdapter
        billTypeAdapter?.setListener(object : BillTypeAdapter.BillTypeListener<BillType> {
            override fun onAddClicked() {
                // Visitors go to login instead of the category manager.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(this@TakeAccountActivity)
                    return
                }
                // The manager gets the current book and the same filter value that loadBillTypes
                // queries with.
                startActivity(ManageBillTypeActivity.createIntent(book!!.bookId, computeTypeFilter()))
            }

            // Writes the category into the trade, highlights it, closes the action sheet and
            // reopens the number keyboard 100 ms later so the two sheets do not animate at once.
            override fun onSelected(billType: BillType) {
                billTypeAdapter?.selectByBillId(billType.billId)
                trade?.billTypeId = billType.billId
                findView<TextView>(R.id.type_name).text = billType.name
                collapseActionSheet()
                findView<TextView>(R.id.type_name).postDelayed({
                    expandKeyboardSheet()
                }, 100)
                this@TakeAccountActivity.billType = billType
            }
        })

        val equation = findView<NumEquationView>(R.id.money_equation)
        findView<NumKeyboardView>(R.id.numKeyboard).apply {
            // The keyboard writes digits into the money view and the equation view. defInput sets
            // up the money view's starting input.
            setInputView(findView<NumMoneyView>(R.id.money_input), equation)
            findView<NumMoneyView>(R.id.money_input).defInput()
            setKeyboardListener(object : KeyboardListener {
                // Save-and-continue keeps the screen open for another entry. onSave below closes
                // it after a successful save.
                override fun onSaveAndContinue() {
                    submitTrade(true)
                }

                override fun onSave() {
                    submitTrade(false)
                }
            })
        }

        (findView<LinearLayout>(R.id.bottom_sheet_kb).layoutParams as CoordinatorLayout.LayoutParams).behavior = BottomSheetBehavior<LinearLayout>()
        // BottomSheetBehavior.from throws unless the view's CoordinatorLayout params already hold
        // a BottomSheetBehavior, which is why the line above assigns one first.
        keyboardSheet = BottomSheetBehavior.from(findView<LinearLayout>(R.id.bottom_sheet_kb))
        // The number keyboard is open from the start.
        keyboardSheet.setState(BottomSheetBehavior.STATE_EXPANDED)

        findView<LinearLayout>(R.id.bottom_sheet_bt).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        (findView<LinearLayout>(R.id.bottom_sheet_bt).layoutParams as CoordinatorLayout.LayoutParams).behavior = BottomSheetBehavior<LinearLayout>()
        actionSheet = BottomSheetBehavior.from(findView<LinearLayout>(R.id.bottom_sheet_bt))
        // When editing, the category is already known, so the action sheet starts collapsed. A new
        // trade starts with it expanded.
        actionSheet.setState(if (isEditMode) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED)

        /*----------------------- image list ------------------------*/
        findView<RecyclerView>(R.id.img_list).layoutManager = GridLayoutManager(this, 5)
        // 5 dp is used as the right and bottom gap of each image cell and is also passed to the
        // adapter together with the column count 5.
        val margin = SizeUtils.dp2px(5f)
        findView<RecyclerView>(R.id.img_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, margin, margin)
            }
        })
        imageAdapter = ImageGridAdapter(this, margin, 5, R.drawable.bg_img_camera_color_white).apply {
            setListener(object : ImageGridAdapter.ImageActionListener<Image> {
                override fun onAddClicked() {
                    if (BkApp.currUser.userIsVisitor()) {
                        LoginNavigator.toLogin(this@TakeAccountActivity)
                        return
                    }
                    // Non-VIP users get one image: once one is attached, tapping add shows the VIP
                    // prompt instead of the picker.
                    if (images.size > 0 && !BkApp.currUser.isUserVip()) {
                        showVipDialog()
                        return
                    }
                    showImageSelectDialog()
                }

                // Builds the list of image names and finds the position of the tapped image by
                // name. If no name matches, the viewer opens at 0; if names repeat, the last match
                // wins.
                override fun onPreviewClicked(clickImage: Image) {
                    @Suppress("UNCHECKED_CAST")
                    val imageList = imageAdapter?.getImageList() as ArrayList<Image>
                    var clickIndex = 0
                    val list = arrayListOf<String>()
                    for ((index, image) in imageList.withIndex()) {
                        list.add(image.imageName)
                        if (clickImage.imageName == image.imageName) {
                            clickIndex = index
                        }
                    }
                    startActivity(ImageActivity.newIntent(list, clickIndex))
                }

                // Removes the image from both images and the adapter so the list sent with the
                // trade matches the grid.
                override fun onDeleteClicked(image: Image?) {
                    images.remove(image!!)
                    imageAdapter?.removeImage(image)
                }
            })
        }
        findView<RecyclerView>(R.id.img_list).adapter = imageAdapter
        /*----------------------- clicks ------------------------*/
        findView<TextView>(R.id.type_name).setOnClickListener(this)
        findView<LinearLayout>(R.id.money_input_layout).setOnClickListener(this)
        findView<RelativeLayout>(R.id.trade_time_layout).setOnClickListener(this)
        findView<LinearLayout>(R.id.book_layout).setOnClickListener(this)
        findView<RelativeLayout>(R.id.pay_type_layout).setOnClickListener(this)
        findView<RelativeLayout>(R.id.person_layout).setOnClickListener(this)
        findView<RelativeLayout>(R.id.project_layout).setOnClickListener(this)
        findView<TextView>(R.id.save).setOnClickListener(this)

        // The memo is limited to 50 characters.
        LoginNavigator.setMaxLength(findView<ClearEditText>(R.id.memo), 50)
        // The overlay over the memo closes the number keyboard sheet first, then opens the soft
        // keyboard 100 ms later.
        findView<TextView>(R.id.memo_click).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                collapseKeyboardSheet()
                v.postDelayed({
                    KeyboardUtils.showSoftInput(findView<ClearEditText>(R.id.memo))
                }, 100)
            }
        })

        // When the soft keyboard hides, the memo cursor is hidden, the overlay returns and the
        // number keyboard reopens after 200 ms. When it shows, the overlay is removed so typing
        // goes to the memo.
        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                if (!KeyboardUtils.isSoftInputVisible(this@TakeAccountActivity)) {
                    findView<ClearEditText>(R.id.memo).isCursorVisible = false
                    findView<TextView>(R.id.memo_click).visibility = View.VISIBLE
                    findView<LinearLayout>(R.id.money_input_layout).postDelayed({
                        expandKeyboardSheet()
                    }, 200)
                } else {
                    findView<ClearEditText>(R.id.memo).isCursorVisible = true
                    findView<TextView>(R.id.memo_click).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Changes the state only when it differs, so repeated calls start no extra animation.
     */
    private fun expandKeyboardSheet() {
        if (keyboardSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
            keyboardSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun collapseKeyboardSheet() {
        if (keyboardSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            keyboardSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * Gives the filter passed to the category queries. Type 0 gives 1 only on tab 2; types 1 and 2
     * give 0; any other type (4, 5 or -1) gives 1. Examples: tab 3 (type 0) gives 0, tab 0 (type
     * 5) gives 1.
     */
    private fun computeTypeFilter(): Int {
        val matched = when (tradeType) {
            0 -> tradeTypeIndex == 2
            1, 2 -> false
            else -> true
        }
        return if (matched) 1 else 0
    }

    // map the stored trade type back to a tab index
    private fun computeTradeIndex() {
        // The mapping is the reverse of updateTypeState: type 0 with tradeType 1 goes to tab 2 and
        // otherwise to tab 3; types 1, 2, 4 and 5 go to tabs 4, 5, 1 and 0; anything else goes to
        // 6. If the trade or its type is null, the method returns and the index stays 0.
        tradeTypeIndex = if (isEditMode) {
            when (trade?.type ?: return) {
                0 -> if (trade?.tradeType == 1) 2 else 3
                1 -> 4
                2 -> 5
                4 -> 1
                5 -> 0
                else -> 6
            }
        } else {
            2
        }
    }

    /**
     * The new trade gets today's date. When launched for a project, the project name is shown.
     */
    private fun initNewTrade() {
        // 初始化一笔交易记录
        createNewTrade()
        setTradeDateToday()

        if (project != null) {
            findView<TextView>(R.id.project).text = project?.projectName
        }
    }

    private fun fillEditTrade() {
        // Shows the stored amount formatted and puts the cursor at its end.
        findView<NumMoneyView>(R.id.money_input).setText(MoneyFormatter.formatMoney(trade!!.money))
        findView<NumMoneyView>(R.id.money_input).setSelection(findView<NumMoneyView>(R.id.money_input).length())
        findView<TextView>(R.id.trade_time).text = trade?.date
        findView<ClearEditText>(R.id.memo).setText(trade?.memo ?: null)

        // These five loads run on their own and each fills only its own field or label, so the
        // order in which they finish does not matter.
        loadPayAccount()
        loadProject()
        loadBook()
        loadImages()
        loadTrader()
    }

    /**
     * The loaded trader is kept in trader so openTraderPicker can preselect it.
     */
    private fun loadTrader() {
        if (trade?.traderId != null) {
            val traderId = trade?.traderId ?: return
            // Runs only when the trade has a traderId. An error is only printed and the label
            // stays empty.
            RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().traderDao().getTraderByTraderIdIgnoreDelete(traderId)).`as`(bindAutoDispose()).subscribe({
                trader = it
                findView<TextView>(R.id.person).text = trader?.name
            }, {
                it.printStackTrace()
            })
        }
    }

    /**
     * Runs only when the trade has a project id. A failed lookup shows a toast and leaves the
     * label as it was.
     */
    private fun loadProject() {
        if (!TextUtils.isEmpty(trade?.projectId)) {
            RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().projectDao().queryForProjectId(trade!!.projectId!!)).`as`(bindAutoDispose()).subscribe({
                findView<TextView>(R.id.project).text = it.projectName
            }, {
                showToast("读取失败")
                LogUtils.e("queryForProjectId failed->", it)
            })
        }
    }

    /**
     * Replaces images with the loaded list and gives the same list to the grid.
     */
    private fun loadImages() {
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().imageDao().getImageByForeignId(trade!!.tradeId)).`as`(bindAutoDispose()).subscribe({
            @Suppress("UNCHECKED_CAST")
            images = it as MutableList<Image>
            imageAdapter?.addImages(it, true)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Prefers the trade's own book and falls back to the user's current book. It sets only book;
     * setupTabs and switchBook show its name.
     */
    private fun loadBook() {
        val bookId = trade?.bookId ?: BkApp.currUser.userExtra.currBookId
        BkDb.getInstance().bookDao().queryForBookId(bookId).`as`(bindAutoDispose()).subscribe({
            book = it
        }, {
            showToast("读取失败")
            LogUtils.e("queryForBookId failed->", it)
        })
    }

    /**
     * A Single cannot emit null in RxJava 2, so the possibly missing account is wrapped in
     * Optional. When no account is found, the label is left unchanged.
     */
    private fun loadPayAccount() {
        val accountId = trade?.payTypeId
        if (accountId != null) {
            RxSchedulers.applyWorkerThreadSingle(Single.create<Optional<Account>> { emitter ->
                val account = BkDb.getInstance().accountDao().getAccountById(BkApp.currGroupId, accountId)
                emitter.onSuccess(if (account != null) Optional.of(account) else Optional.empty())
            }).`as`(bindAutoDispose()).subscribe({
                if (it.isPresent())
                    findView<TextView>(R.id.pay_type).text = it.get().name
            }, {
                showToast("读取失败")
                LogUtils.e("initAccount failed->", it)
            })
        }

    }

    /**
     * Refreshes titles, the book label and the selected tab, then updateTypeState reloads
     * categories for that tab.
     */
    private fun setupTabs() {
        setupTabTitles(tabTitles)
        findView<TextView>(R.id.book).text = book?.name
        findView<QMUITabSegment>(R.id.tab_title).notifyDataChanged()
        findView<QMUITabSegment>(R.id.tab_title).selectTab(tradeTypeIndex)
        updateTypeState()
    }

    /**
     * The first call adds the tabs; later calls replace them by index, so there are always six
     * tabs.
     */
    private fun setupTabTitles(tabTitle: ArrayList<String>) {
        with(findView<QMUITabSegment>(R.id.tab_title)) {
            if (adapter.size == 0) {
                tabTitle.forEach {
                    findView<QMUITabSegment>(R.id.tab_title).addTab(QMUITabSegment.Tab(it))
                }
            } else {
                tabTitle.forEachIndexed { index, value ->
                    findView<QMUITabSegment>(R.id.tab_title).replaceTab(index, QMUITabSegment.Tab(value))
                }
            }
        }
    }

    /**
     * Stores today's formatted date in the trade and shows the same string.
     */
    private fun setTradeDateToday() {
        val todayDate = DateUtils.formatToday()
        trade?.date = todayDate
        findView<TextView>(R.id.trade_time).text = todayDate
    }

    /**
     * The subscription ends with the activity through bindAutoDispose.
     */
    private fun subscribeBus() {
        BkApp.eventBus.observe().`as`(bindAutoDispose())
                .subscribe {
                    // A type 2 event for the selected category clears the selection. Every
                    // category event then reloads the list, which also clears the label if the id
                    // is gone.
                    if (it is BillTypeEvent) {
                        if (it.type == 2) {
                            val billType = it.billType
                            if (billType?.billId == trade?.billTypeId) {
                                trade?.billTypeId = ""
                            }
                        }
                        loadBillTypes(trade?.billTypeId)
                    } else if (it is ProjectSyncEvent) {
                        // Dialogs that have not been opened yet are null and skip the refresh.
                        // They load fresh data when first shown.
                        projectDialog?.loadProjects(trade?.projectId)
                    } else if (it is AccountChangeEvent) {
                        accountDialog?.loadAccounts(trade?.payTypeId)
                    }
                }
    }

    /**
     * If billId is not in the loaded list, the label is cleared and the action sheet opens so a
     * category is chosen. trade.billTypeId is cleared along with it.
     */
    private fun loadBillTypes(billId: String?) {
        // Queries categories for the current user, the current book and computeTypeFilter.
        // Example: an empty billId matches no item, so the label is cleared and the action sheet
        // opens to ask for a category.
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().billTypeDao().getBookBtList(BkApp.currUserId, book!!.bookId, computeTypeFilter())).`as`(bindAutoDispose()).subscribe({ list ->
            billTypeAdapter?.setData(list)

            if (!TextUtils.isEmpty(billId)) {
                billTypeAdapter?.selectByBillId(billId!!)
            }

            // 恢复选中item
            val index = list.indexOfFirst { it.billId == billId }
            if (index >= 0) {
                findView<TextView>(R.id.type_name).text = list[index].name
            } else {
                findView<TextView>(R.id.type_name).text = ""
                trade?.billTypeId = ""
                // When the soft keyboard was open, the 100 ms wait lets it close before the sheet
                // opens.
                if (hideKeyboardIfShown()) {
                    findView<QMUITabSegment>(R.id.tab_title).postDelayed({
                        expandActionSheet()
                    }, 100)
                } else {
                    expandActionSheet()
                }
            }
        }, {
            it.printStackTrace()
        })
    }

    private fun expandActionSheet() {
        if (actionSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
            actionSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun collapseActionSheet() {
        if (actionSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            actionSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * With exactly one book, switching makes no sense, so the row is disabled and its arrow
     * hidden. Zero or several books keep it enabled.
     */
    private fun loadBooksInSet() {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().bookDao().queryAllBookInBookSet(BkApp.currGroupId, bookSetId)).`as`(bindAutoDispose()).subscribe({
            books.clear()
            books.addAll(it)
            if (it.size == 1) {
                findView<LinearLayout>(R.id.book_layout).isEnabled = false
                findView<ImageView>(R.id.ic_book).visibility = View.GONE
            } else {
                findView<LinearLayout>(R.id.book_layout).isEnabled = true
                findView<ImageView>(R.id.ic_book).visibility = View.VISIBLE
            }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Fills projects for the user's current book set. A failure is only printed.
     */
    private fun loadProjectsInSet() {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().projectDao().getProjectsInBookSet(BkApp.currGroupId, bookSetId)).`as`(bindAutoDispose()).subscribe({
            projects.clear()
            projects.addAll(it)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * The initializer runs during construction and captures books, which is declared above and so
     * already set. selectedBook decides which row shows the check mark.
     */
    private val bookListAdapter =
        object : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.view_pop_book_type_list_item, books) {
            private var selectedBook: Book? = null

            override fun convert(helper: BaseViewHolder, item: Book) {
                helper.setText(R.id.book_type, item.name)
                helper.getView<View>(R.id.ic_book_sel).visibility = if (item.bookId == selectedBook?.bookId) View.VISIBLE else View.INVISIBLE
            }

            // Redraws every row, because the check mark may move between any two rows.
            fun setSelectedBook(b: Book?) {
                selectedBook = b
                notifyDataSetChanged()
            }
        }

    /**
     * userExtra is changed in place before anything is saved; a server rejection puts currBookId
     * back. Visitors save to the local database only. Other users need a network connection and a
     * server response.
     */
    private fun switchBook(b: Book, adapter: BaseQuickAdapter<Book, BaseViewHolder>) {
        // Kept so the server path can put the current book back when the update is refused.
        val prevBookId = BkApp.currUser.userExtra.currBookId
        // apply changes the shared userExtra object itself, so currExt and
        // BkApp.currUser.userExtra are the same instance.
        val currExt = BkApp.currUser.userExtra.apply {
            currBookId = b.bookId
        }
        if (BkApp.currUser.userIsVisitor()) {
            // visitor user
            if (BkApp.currUser.userIsVisitor()) {
                // Runs only after the local update succeeds. It moves the trade to the new book,
                // refreshes tabs and categories, and opens the action sheet because the old
                // category may not exist in the new book.
                val action = {
                    book = b
                    trade?.bookId = book!!.bookId
                    bookListAdapter.setSelectedBook(b)
                    setupTabs()
                    billTypeAdapter?.clearSelection()
                    loadBillTypes(trade?.billTypeId)
                    expandActionSheet()
                    if (currExt.currType == UserExtra.CURR_TYPE_BOOK) {
                        // The book change is broadcast only when the user's current view is a
                        // book.
                        BkApp.eventBus.post(BookEvent2(b))
                    }
                }
                RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().userExtraDao().updateUserExtra(currExt)).`as`(bindAutoDispose()).subscribe({
                    action()
                }, {
                    showToast("切换账本失败")
                    LogUtils.e("updateCurrSelBook failed->", it)
                })
            }
        } else {
            if (!NetworkUtils.isConnected()) {
                showToast("请检查网络连接")
                return
            }
            // The map runs on the worker thread: the server's userExtra is stored locally and the
            // result becomes an Optional that is empty when the call failed or returned no data.
            RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.updateUserExtra(currExt).map({
                if (it.isResultOk()) {
                    if (it.data != null) {
                        BkDb.getInstance().userExtraDao().update(it.data!!)
                        Optional.of(BookEvent2(b))
                    } else {
                        Optional.empty<BookEvent2>()
                    }
                } else {
                    showToast(it.desc)
                    Optional.empty<BookEvent2>()
                }
            })).`as`(bindAutoDispose()).subscribe({
                //这里不做其他判断了，切换成功再改变界面上的账本名
                if (!it.isPresent()) {
                    // An empty result puts the previous current book back on the shared object and
                    // leaves the form unchanged.
                    currExt.currBookId = prevBookId
                    return@subscribe
                }
                book = b
                trade?.bookId = book!!.bookId
                // Unlike the visitor path, this branch only sets the book label and does not call
                // setupTabs.
                findViewById<TextView>(R.id.book).text = book?.name
                bookListAdapter.setSelectedBook(b)
                billTypeAdapter?.clearSelection()
                loadBillTypes(trade?.billTypeId)
                expandActionSheet()
                if (currExt.currType == UserExtra.CURR_TYPE_BOOK) {
                    BkApp.eventBus.post(BookEvent2(b))
                }
            }, {
                showToast("切换账本失败")
                LogUtils.e("updateCurrSelBook failed->", it)
            })
        }
    }

    /**
     * Follows the same order as switchBook: change the shared userExtra, save it locally (visitor)
     * or on the server, update the form on success, and restore the old id when the server result
     * is empty.
     */
    private fun switchProject(newProject: Project) {
        val prevProjectId = BkApp.currUser.userExtra.currProjectId
        val currExt = BkApp.currUser.userExtra.apply {
            currProjectId = newProject.projectId
        }
        if (BkApp.currUser.userIsVisitor()) {
            RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().userExtraDao().updateUserExtra(currExt)).`as`(bindAutoDispose()).subscribe({
                // The visitor branch updates the form only when the local update reports true.
                if (it) {
                    project = newProject
                    trade?.projectId = project?.projectId
                    findViewById<TextView>(R.id.project).text = newProject.projectName
                    if (currExt.currType == UserExtra.CURR_TYPE_PROJECT) {
                        BkApp.eventBus.post(ProjectEvent(newProject))
                    }
                }
            }, {
                showToast("切换项目失败")
                LogUtils.e("updateCurrSelProject failed->", it)
            })
        } else {
            if (!NetworkUtils.isConnected()) {
                showToast("请检查网络连接")
                return
            }
            RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.updateUserExtra(currExt).map({
                if (it.isResultOk()) {
                    if (it.data != null) {
                        BkDb.getInstance().userExtraDao().update(it.data!!)
                        Optional.of(ProjectEvent(newProject))
                    } else {
                        Optional.empty<ProjectEvent>()
                    }
                } else {
                    showToast(it.desc)
                    Optional.empty<ProjectEvent>()
                }
            })).`as`(bindAutoDispose()).subscribe({
                if (!it.isPresent()) {
                    // Puts the previous current project back on the shared userExtra.
                    currExt.currProjectId = prevProjectId
                    return@subscribe
                }
                project = newProject
                trade?.projectId = project?.projectId
                findViewById<TextView>(R.id.project).text = newProject.projectName
                if (currExt.currType == UserExtra.CURR_TYPE_PROJECT) {
                    BkApp.eventBus.post(ProjectEvent(newProject))
                }
            }, {
                showToast("切换项目失败")
                LogUtils.e("updateCurrSelProject failed->", it)
            })
        }
    }

    @SuppressLint("InflateParams")
    private fun showBookPopup(anchorView: View) {
        // The popup is built on first use and reused. Its height is decided then: more than 6
        // books gives a fixed 255 dp, otherwise it fits its content.
        if (bookPopup == null) {
            val bookList = LayoutInflater.from(this).inflate(R.layout.view_pop_book_type, null)
            val dataList = bookList.findViewById<RecyclerView>(R.id.book_type_list)
            dataList.layoutManager = LinearLayoutManager(this)
            dataList.adapter = bookListAdapter
            val divider = ColorDividerDecoration()
            divider.hideLastDivider()
            dataList.addItemDecoration(divider)
            bookPopup =
                    if (bookListAdapter.itemCount > 6)
                        PopupWindow(bookList, SizeUtils.dp2px(160f), SizeUtils.dp2px(255f), true)
                    else
                        PopupWindow(bookList, SizeUtils.dp2px(160f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            bookListAdapter.setSelectedBook(book)

            val roundDrawable = BubbleDrawable(Color.WHITE,
                    SizeUtils.dp2px(15f),
                    SizeUtils.dp2px(9f),
                    0.25f,
                    Gravity.TOP,
                    Gravity.CENTER,
                    8f)
            bookList.background = roundDrawable

            // Tapping the book already in use only closes the popup. Any other book closes it and
            // calls switchBook.
            bookListAdapter.setOnItemClickListener { _, _, position ->
                val b = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
                if (b.bookId == book?.bookId) {
                    bookPopup?.dismiss()
                    return@setOnItemClickListener
                }
                bookPopup?.dismiss()
                switchBook(b, bookListAdapter)
            }

            bookPopup?.isTouchable = true
            bookPopup?.isOutsideTouchable = true
            // Gives the popup an empty background drawable along with the outside-touch flags set
            // above.
            bookPopup?.setBackgroundDrawable(BitmapDrawable(null as Bitmap?))
        }
        // Dims the activity to 0.7 while the popup is shown. The dismiss listener restores full
        // alpha and clears the dim flag.
        LoginNavigator.setWindowAlpha(this@TakeAccountActivity, 0.7f)
        bookPopup?.showAsDropDown(anchorView, -50, SizeUtils.dp2px(1f))
        bookPopup?.setOnDismissListener {
            LoginNavigator.setWindowAlpha(this@TakeAccountActivity, 1.0f)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * Each row first hides the soft keyboard. If the keyboard was open, the row waits 100 ms
     * before opening its target so the two do not overlap.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.book_layout -> {
                showBookPopup(v)
            }

            R.id.type_name -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        expandActionSheet()
                    }, 100)
                } else {
                    expandActionSheet()
                }
            }

            R.id.money_input_layout -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        expandKeyboardSheet()
                    }, 100)
                } else {
                    expandKeyboardSheet()
                }
            }

            R.id.trade_time_layout -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        showDatePicker()
                    }, 100)
                } else {
                    showDatePicker()
                }
            }

            R.id.pay_type_layout -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        showAccountDialog()
                    }, 100)
                } else {
                    showAccountDialog()
                }
            }

            R.id.person_layout -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        openTraderPicker()
                    }, 100)
                } else {
                    openTraderPicker()
                }
            }

            R.id.project_layout -> {
                if (hideKeyboardIfShown()) {
                    v.postDelayed({
                        showProjectDialog()
                    }, 100)
                } else {
                    showProjectDialog()
                }
            }

            // The save button behaves like the keyboard's plain save and finishes on success.
            R.id.save -> {
                submitTrade(false)
            }
        }
    }

    /**
     * Returns true only when it called KeyboardUtils.hideSoftInput, which callers use to decide whether to
     * delay.
     */
    private fun hideKeyboardIfShown(): Boolean {
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
            return true
        }
        return false
    }

    /**
     * Tabs 0, 2 and 4 ask for trader type 1, tabs 1, 3 and 5 for type 0, and any other index for
     * 2. Example: tab 3 gives 0. The result comes back in onActivityResult's default branch.
     */
    private fun openTraderPicker() {
        val traderType = when (tradeTypeIndex) {
            0, 2, 4 -> 1
            1, 3, 5 -> 0
            else -> 2
        }
        val intent = TraderActivity.createIntent(true, trader, traderType)
        startActivityForResult(intent, 256)
    }

    /**
     * Created once. The first show passes the current account through arguments; later shows
     * update the selected id on the same dialog.
     */
    private fun showAccountDialog() {
        if (accountDialog == null) {
            accountDialog = AccountSelDialog()

            val bundle = Bundle()
            bundle.putString("SEL_ACCOUNT_ID", trade?.payTypeId)
            accountDialog?.arguments = bundle
            accountDialog?.setListener(object : AccountSelDialog.OnAccountSelectedListener {
                override fun onAccountSelected(account: Account) {
                    // Only writes the chosen account into the trade and the label. Nothing is
                    // saved until submit.
                    trade?.payTypeId = account.accountId
                    findView<TextView>(R.id.pay_type).text = account.name
                }
            })
        } else {
            accountDialog?.setSelectedAccountId(trade?.payTypeId)
        }
        accountDialog?.show(supportFragmentManager, "AccountSelDialog")
    }

    /**
     * Follows the same create-once pattern as showAccountDialog, keyed by the trade's project id.
     */
    private fun showProjectDialog() {
        if (projectDialog == null) {
            projectDialog = ProjectSelectDialog()

            val bundle = Bundle()
            bundle.putString("SEL_PROJECT_ID", trade?.projectId)
            projectDialog?.arguments = bundle
            projectDialog?.setSelectListener(object : ProjectSelectDialog.OnProjectSelectListener {
                override fun onProjectSelected(project: Project) {
                    // Choosing the current project does nothing. Any other choice goes through
                    // switchProject, which also changes the user's current project.
                    if (this@TakeAccountActivity.project?.projectId == project.projectId)
                        return

                    switchProject(project)
                }
            })
        } else {
            projectDialog?.setProjectId(trade?.projectId)
        }
        projectDialog?.show(supportFragmentManager, "ProjectSelDialog")
    }

    // map the selected tab to the trade type and its settlement fields
    private fun updateTypeState() {
        // Tab 0 maps to type 5, tab 1 to 4, tabs 2 and 3 to 0, tab 4 to 1 and tab 5 to 2. Any
        // other index keeps the previous type.
        tradeType = when (tradeTypeIndex) {
            0 -> 5
            1 -> 4
            2, 3 -> 0
            4 -> 1
            5 -> 2
            else -> tradeType
        }

        // The payment account row is hidden for types 1 and 4. submitTrade also drops payTypeId
        // for those types.
        findViewById<RelativeLayout>(R.id.pay_type_layout).visibility = if (tradeType != 1 && tradeType != 4) View.VISIBLE else View.GONE
        trade?.type = tradeType
        // Types 1, 2, 4 and 5 get a new typeId on every call and state 0, with tradeType 0 for
        // types 1 and 2 and 1 for 4 and 5. Example: tab 1 gives type 4 and tradeType 1.
        if (tradeType == 1 || tradeType == 2 || tradeType == 4 || tradeType == 5) {
            trade?.typeId = UuidGenerator.newId()
            trade?.state = 0
            trade?.tradeType = if (tradeType == 1 || tradeType == 2) 0 else 1
        } else {
            // Type 0 has no typeId and state 1. Tab 2 sets tradeType 1 and tab 3 sets 0, which
            // computeTradeIndex reads back.
            trade?.typeId = null
            trade?.state = 1
            trade?.tradeType = if (tradeTypeIndex != 2) {
                0
            } else {
                1
            }
        }

        // The category filter may change with the type, so the list is reloaded. If the old
        // category is missing from the new list, loadBillTypes clears it.
        billTypeAdapter?.clearSelection()
        loadBillTypes(trade?.billTypeId)
    }

    private fun submitTrade(isContinue: Boolean) {
        // Checks run in this order: amount present, not zero, not negative, then book, then
        // category. The first failure shows a toast and stops before anything is sent.
        val money = findView<NumMoneyView>(R.id.money_input).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(money)) {
            showToast("金额不能为空哦")
            return
        }
        val value = money.toDouble()
        if (value == 0.0) {
            showToast("金额不能为0哦")
            return
        } else if (value < 0) {
            showToast("金额不能为负数哦")
            return
        } else {
            trade?.money = value
        }

        if (trade?.bookId.isNullOrEmpty()) {
            showToast("请选择账本")
            return
        }

        if (trade?.billTypeId.isNullOrEmpty()) {
            showToast("请选择类别")
            return
        }

        // The trimmed memo is written to the trade only after all checks pass.
        trade?.memo = findView<ClearEditText>(R.id.memo).text.toString().trim { it <= ' ' }
        if (trade?.type == 1 || trade?.type == 4) {
            trade?.payTypeId = null
        }

        if (BkApp.currUser.userIsVisitor()) {
            submitVisitorTrade(isContinue)
        } else {
            submitNormalTrade(isContinue)
        }
    }

    /**
     * Only logged-in users reach this path, and it needs a network connection.
     */
    private fun submitNormalTrade(isContinue: Boolean) {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        val call =
                if (isEditMode)
                    // Edit mode updates the record and otherwise adds one. The current images go
                    // in the same request.
                    BkApp.apiService.updateTrade(TradeData(trade!!, images))
                else
                    BkApp.apiService.addTrade(TradeData(trade!!, images))
        RxSchedulers.applyWorkerThreadSingle(call).`as`(bindAutoDispose()).subscribe({
            // A successful result with null data does nothing. A refused result shows the server's
            // message.
            if (it.isResultOk()) {
                if (it.data != null) {
                    // The server's copy of the trade and images is stored locally, then image
                    // upload is started for the returned list.
                    BkDb.getInstance().tradeDao().addModifyTrade(it.data!!.trade, it.data!!.imageList, isEditMode)
                    BkApp.imageUploader.uploadImages(it.data!!.imageList)
                    if (isContinue) {
                        showAddSuccessDialog()
                        resetForm()
                        // The event is posted before isEditMode is cleared, so an edit still
                        // reports 1. Clearing it afterwards makes the next save on the reset form
                        // an add.
                        BkApp.eventBus.post(TradeEvent(it.data!!.trade, if (isEditMode) 1 else 0))
                        isEditMode = false
                    } else {
                        showToast(if (isEditMode) "修改成功" else "添加成功")
                        BkApp.eventBus.post(TradeEvent(it.data!!.trade, if (isEditMode) 1 else 0))
                        finish()
                    }
                }
            } else {
                showToast(it.desc)
            }
        }, {
            showToast(if (isEditMode) "修改失败" else "添加失败")
            LogUtils.e("addNormalTrade failed->", it)
        })
    }

    /**
     * Visitors write only to the local database. Nothing happens if it reports false.
     */
    private fun submitVisitorTrade(isContinue: Boolean) {
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().tradeDao().addVisitorUserTrade(trade!!)).`as`(bindAutoDispose()).subscribe({
            if (it) {
                if (isContinue) {
                    showAddSuccessDialog()
                    // Posts a copy because resetForm next changes this same trade object for the
                    // following entry.
                    BkApp.eventBus.post(TradeEvent(trade?.copy(), if (isEditMode) 1 else 0))
                    resetForm()
                } else {
                    showToast("添加成功")
                    BkApp.eventBus.post(TradeEvent(trade, if (isEditMode) 1 else 0))
                    finish()
                }
            }
        }, {
            showToast("添加失败")
            LogUtils.e("addVisitorUserTrade failed->", it)
        })
    }

    /**
     * The defaults type 0, tradeType 1 and state 1 match what updateTypeState sets for tab 2,
     * where new trades start.
     */
    private fun createNewTrade() {
        trade = Trade(tradeId = UuidGenerator.newId(),
                tradeType = 1,
                bookId = book!!.bookId,
                userId = BkApp.currUserId,
                groupId = BkApp.currGroupId,
                type = 0,
                state = 1,
                projectId = project?.projectId)
    }

    /**
     * A new tradeId makes the next save a new record. Book, project, date and type fields carry
     * over from the saved trade.
     */
    private fun resetForm() {
        with(trade!!) {
            tradeId = UuidGenerator.newId()
            billTypeId = ""
            memo = null
            money = 0.toDouble()
            payTypeId = null
            traderId = null
        }
        findView<TextView>(R.id.type_name).text = ""
        findView<NumKeyboardView>(R.id.numKeyboard).clear()
        findView<ClearEditText>(R.id.memo).setText("")
        images.clear()
        imageAdapter?.clearImages()
        findView<TextView>(R.id.pay_type).text = ""
        findView<TextView>(R.id.person).text = ""

        // An empty id clears the category highlight in the grid.
        billTypeAdapter?.selectByBillId("")
    }

    private fun showDatePicker() {
        // The dialog and its listener are created once and reused.
        if (dateDialog == null) {
            dateDialog = DatePickerDialog().apply {
                setDateListener(object : DatePickerDialog.OnDateSelListener {
                    override fun onDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        val date = DateUtils.getTodayCalendar()
                        date.set(Calendar.YEAR, year)
                        date.set(Calendar.MONTH, monthOfYear)
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                        // A date after the one getTodayCalendar returns is refused with a toast,
                        // and trade.date stays unchanged.
                        if (date.after(DateUtils.getTodayCalendar())) {
                            showToast("不能大于当前时间哦")
                            return
                        }
                        val dateStr = DateUtils.formatDate(date.time)
                        // 保存数据到交易记录中
                        trade?.date = dateStr

                        // 显示在界面
                        findView<TextView>(R.id.trade_time).text = dateStr
                    }
                })
            }
        }

        // Each time the dialog opens, it starts on the trade's current date.
        val date = DateUtils.getTodayCalendar()
        date.time = DateUtils.parseDate(trade?.date)
        dateDialog?.setDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH))
        dateDialog?.show(supportFragmentManager, "DatePickerDialog")
    }

    /**
     * Allows 4 images for VIP users and 1 for others, minus those already attached. Example: a VIP
     * with 1 image may pick 3. The paths come back under request code 529.
     */
    private fun openImagePicker() {
        // 启动相册
        val intent = Intent(this, ImagesSelectorActivity::class.java)
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", (if (BkApp.currUser.isUserVip()) 4 else 1) - images.size)
        // min size of image which will be shown; to filter tiny images(mainly icons)
        intent.putExtra("selector_min_image_size", 10000)
        // whether show camera
        intent.putExtra("selector_show_camera", false)
        startActivityForResult(intent, 529)
    }

    /**
     * The dialog is 80% of the display width. It offers the gallery picker, or the camera once the
     * camera permission is granted.
     */
    private fun showImageSelectDialog() {
        //Dialog弹出
        val dialog1 = Dialog(this, R.style.dialog1)
        dialog1.setContentView(R.layout.dialog_image_select)

        val dm: Display
        val m = windowManager
        dm = m.defaultDisplay // 取得屏幕分辨率
        val p = dialog1.window?.attributes // 获取对话框当前的参数值
        p?.width = (dm.width * 0.8).toInt() // 宽度为屏幕宽度的0.8
        dialog1.window?.attributes = p

        dialog1.findViewById<View>(R.id.from_album).setOnClickListener {
            openImagePicker()
            dialog1.dismiss()
        }

        // Taking a photo needs the camera permission. Being refused shows a toast and closes the
        // dialog.
        dialog1.findViewById<View>(R.id.take_picture).setOnClickListener {
            val p = PermissionUtils.permission("CAMERA")
            p.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    ImageStorage.takePicture(this@TakeAccountActivity)
                    dialog1.dismiss()
                }

                override fun onDenied() {
                    showToast("请授予拍照权限")
                    dialog1.dismiss()
                }
            })
            p.request()
        }

        dialog1.show()
    }

    @SuppressLint("CheckResult", "AutoDispose")
    private fun saveImages(imageList: List<String>?) {
        // A null or empty selection returns before the progress toast is shown.
        if (imageList == null || imageList.isEmpty()) {
            return
        }
        showToast("图片存储中，请稍后...")
        // Each path is copied under a new id as its file name. images and the adapter get the
        // whole batch only once all copies finish. One failure reports an error for the batch.
        RxSchedulers.applyWorkerThreadSingle(Flowable.fromIterable(imageList).map({ path: String ->
            val imageName = UuidGenerator.newId()
            // Each copy runs on the worker thread before its Image row is built.
            ImageStorage.saveImage(application, path, imageName)

            buildImage(imageName)
        }).toList()).subscribe({
            images.addAll(it)
            imageAdapter?.addImages(it, true)
        }, {
            showToast("保存图片出错")
            LogUtils.e("addImages failed!", it)
        })
    }

    /**
     * Ties the image to the current tradeId. After resetForm, new images belong to the next trade.
     */
    private fun buildImage(imageName: String): Image {
        return Image(
                imageName,
                trade!!.tradeId,
                0,
                BkApp.currUserId,
                BkApp.currGroupId
        )
    }

    /**
     * Shown when a non-VIP user tries to add a second image. The positive button opens
     * VipActivity.
     */
    private fun showVipDialog() {

        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("开通会员最多可添加4张图片哦")
                .setPositiveButton("立即开通", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        startActivity(Intent(this@TakeAccountActivity, VipActivity::class.java))
                        dialog.dismiss()
                    }
                })
                .setNegativeButton("暂不开通") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * The dialog closes after 1 second. The action sheet opens at the same time because resetForm
     * cleared the category.
     */
    private fun showAddSuccessDialog() {
        val dialog = Dialog(this, R.style.dialog1)
        dialog.setContentView(R.layout.dialog_add_success)
        dialog.show()

        BkApp.mainHandler.postDelayed({ dialog.dismiss() }, 1000L)
        BkApp.mainHandler.postDelayed({
            expandActionSheet()
        }, 1000)
    }

    /**
     * The back arrow goes through onBackPressed, so it also leaves the category edit mode first.
     */
    override fun setupToolbar(toolbar: RelativeLayout) {
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.color_def_bg), 0)
        StatusBarUtil.setLightMode(this)
        toolbar.findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Only RESULT_OK results are handled. 529 brings gallery paths, 528 reads
     * ImageStorage.getPhotoPath(), and any other code is treated as the trader pick. Missing data
     * there clears the trader.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            529 -> {
                val imagesList = data?.getStringArrayListExtra("selector_results")
                saveImages(imagesList)
            }

            528 -> {
                val imagePath = ImageStorage.getPhotoPath()
                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    saveImages(arrayListOf(imagePath))
                }
            }

            else -> {
                // trader list selected
                trader = if (data != null) {
                    data.getParcelableExtra("PARAM_TRADER")
                } else {
                    null
                }
                trade?.traderId = trader?.traderId
                findView<TextView>(R.id.person).text = trader?.name
            }
        }
    }

    /**
     * When the category adapter is in mode 1, back returns it to MODE_NOR instead of closing the
     * screen.
     */
    override fun onBackPressed() {
        if (billTypeAdapter?.mode == 1) {
            billTypeAdapter?.setMode(BillTypeAdapter.MODE_NOR)
        } else {
            super.onBackPressed()
        }
    }
}
