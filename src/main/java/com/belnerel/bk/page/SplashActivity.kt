/*
 * Routes app start. With no access token, it opens the main screen for a saved visitor user, or
 * else the login screen. With a token, it may first migrate old books, then opens the main screen
 * or, for non-VIP users, a launch fragment. Migration gives each book set one default book, moves
 * old books' bill types and trades onto it, merges same-named bill types, uploads everything and
 * stores the server's result.
 */
package com.belnerel.bk.page

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.BkService
import com.belnerel.bk.bean.net.MergeBookData
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BillType
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Trade
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.page.main.MainActivity
import com.belnerel.bk.sync.SyncHelper
import com.belnerel.bk.util.BookCoverPicker
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.UuidGenerator
import com.shengyi.bk.R
import io.reactivex.Single

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The empty or missing token is checked first, so the visitor account is only used when no
        // token exists.
        when {
            // 未登录
            TextUtils.isEmpty(SPStaticUtils.getString("SP_KEY_ACCESS_TOKEN", "")) -> {
                val visitor = BkDb.getInstance().userDao().getVisitorUser()
                if (visitor != null) {
                    SPStaticUtils.put("SP_KEY_USER_ID", visitor.userId)
                    openMainActivity()
                } else {
                    openLoginActivity()
                }
            }
            // 已登录
            else -> {
                // The saved flag is checked first, so the book DAO query runs only until a merge
                // has once succeeded; a missing default new-type book means the data still needs
                // migrating.
                when {
                    // 已升级
                    SPStaticUtils.getBoolean("SP_KEY_HAS_MERGE_BOOK") -> {
                        // VIP users skip the launch fragment; others stay on this activity with
                        // SplashAdFragment shown in the container.
                        if (BkApp.currUser.isUserVip()) openMainActivity()
                        else showLaunchFragment()
                    }
                    // 无新版默认账本，需要升级数据
                    BkDb.getInstance().bookDao().queryDefNewTypeBook() == null -> migrateLegacyBooks()
                    // 已有新版默认账本
                    else -> {
                        if (BkApp.currUser.isUserVip()) openMainActivity()
                        else showLaunchFragment()
                    }
                }

                // These start in every logged-in case, even after openMainActivity has called
                // finish, because finish does not end onCreate.
                BkService.start(this@SplashActivity)
                BkService.syncTraders(this@SplashActivity)
            }
        }
    }

    private fun openLoginActivity() {
        startActivity(Intent(this, LoginByWX::class.java))
        finish()
    }

    fun openMainActivity() {
        // Either a digital or a fingerprint password sends the user to StartLockActivity instead
        // of MainActivity.
        val locked = BkApp.currUser.userExtra.run { hasDigitalPwd() || hasFingerprintPwd() }
        startActivity(Intent(this, if (locked) StartLockActivity::class.java else MainActivity::class.java))
        finish()
    }

    private fun migrateLegacyBooks() {
        showDialog("正在升级数据，请稍后...")
        // The body runs on subscription and makes blocking DAO and network calls, so it relies on
        // the scheduler applied below.
        val migrateBookWork = Single.create<Boolean> { emitter ->
            val bookSetDao = BkDb.getInstance().bookSetDao()
            val bookDao = BkDb.getInstance().bookDao()
            val tradeDao = BkDb.getInstance().tradeDao()
            val billTypeDao = BkDb.getInstance().billTypeDao()

            val groupId = BkApp.currGroupId
            val userId = BkApp.currUserId

            // 需要上传到服务器的数据
            val allBooks = mutableListOf<Book>()
            val allBts = mutableListOf<BillType>()
            val allTrades = mutableListOf<Trade>()

            // Each book set gets its own default book, and its old books' bill types and trades
            // are collected into per-set lists.
            val bookSets = bookSetDao.queryAllBookSet(groupId).blockingGet()
            bookSets.forEach { set ->
                val newBtIns: MutableList<BillType> = mutableListOf()
                val newBtOuts: MutableList<BillType> = mutableListOf()
                val newTrades: MutableList<Trade> = mutableListOf()

                // 新增默认账本
                val defBook = newDefaultBook(set.bookSetId, userId, groupId)

                // 升级账本流水分类到默认账本下
                val oldBooks = bookDao.queryAllBookInBookSetOld(groupId, set.bookSetId).blockingGet()
                oldBooks.forEach { book ->
                    val btList = billTypeDao.getBookBtIgnoreTypeList(BkApp.currUserId, book.bookId)
                    btList.forEach {
                        it.bookId = defBook.bookId
                        it.type = if (book.bookTypeId == "1") 0
                        else 1
                        if (book.bookTypeId == "1") newBtIns.add(it) else newBtOuts.add(it)
                    }

                    val tradeList = tradeDao.getTradeInBook(groupId, book.bookId)
                    tradeList.forEach { trade ->
                        trade.bookId = defBook.bookId
                        newTrades.add(trade)
                    }
                }

                // 合并相同流水分类账单数据并处理流水
                val collectSameInBts = groupBillTypesBySameName(newBtIns)
                // Duplicates merge within one list only, so an in type and an out type with the
                // same name both survive.
                for (billTypes in collectSameInBts.values) {
                    if (billTypes.size > 1) {// this means, same bill type exists.
                        // Example: names Food on IDs A, B, C in that order make A the main type;
                        // trades on B and C are pointed at A, and B and C get operatorType 2.
                        val mainBt = billTypes[0] // select main bill type
                        for (billType in billTypes) {
                            if (billType.billId == mainBt.billId) continue
                            replaceTradeBillType(newTrades, billType.billId, mainBt.billId)
                            for (item in newBtIns) {
                                if (billType.billId == item.billId) {
                                    item.operatorType = 2
                                    break
                                }
                            }
                        }
                    }
                }
                val collectSameOutBts = groupBillTypesBySameName(newBtOuts)
                for (billTypes in collectSameOutBts.values) {
                    if (billTypes.size > 1) {// this means, same bill type exists.
                        val mainBt = billTypes[0] // select main bill type
                        for (billType in billTypes) {
                            if (billType.billId == mainBt.billId) continue
                            replaceTradeBillType(newTrades, billType.billId, mainBt.billId)
                            for (item in newBtOuts) {
                                if (billType.billId == item.billId) {
                                    item.operatorType = 2
                                    break
                                }
                            }
                        }
                    }
                }

                // Bill types marked 2 are still sent, along with the new default book and the
                // moved trades.
                allBooks.add(defBook)
                allTrades.addAll(newTrades)
                allBts.addAll(newBtIns)
                allBts.addAll(newBtOuts)
            }

            // 将用户当前账本设为当前账套下新增的默认账本
            val userExtra = BkApp.currUser.userExtra
            // Only a current book selection is moved to the default book made for the current book
            // set; with no match, currBookId stays as it was.
            if (userExtra.currType == UserExtra.CURR_TYPE_BOOK) {
                val bookSetId = BkApp.currUser.userExtra.currBookSetId
                allBooks.find { it.bookSetId == bookSetId }?.let {
                    userExtra.currBookId = it.bookId
                }
            }

            // The edited userExtra travels with the books, trades and bill types in one blocking
            // request.
            val mergeResult = BkApp.apiService.mergeBook(MergeBookData(allBooks, allTrades, allBts, userExtra)).blockingGet()
            if (mergeResult.isResultOk()) {
                val data = mergeResult.data
                if (data != null) {
                    // The local write holds the SyncHelper class lock, so it cannot interleave
                    // with other code synchronizing on that class.
                    synchronized(SyncHelper::class.java) { bookDao.mergeBook(data) }
                    BkApp.clearCurrUser()
                    emitter.onSuccess(true)
                } else {
                    emitter.onSuccess(false)
                }
            } else {
                showToast(mergeResult.desc)
                emitter.onSuccess(false)
            }
        }
        RxSchedulers.applyWorkerThreadSingle(migrateBookWork)
                .`as`(bindAutoDispose())
                .subscribe({ result ->
                    dismissProgressDialog()
                    // The flag is saved only on success; on false, the dialog is dismissed and the
                    // activity stays open.
                    if (result) {
                        SPStaticUtils.put("SP_KEY_HAS_MERGE_BOOK", true)
                        openMainActivity()
                    }
                }, {
                    showToast("数据升级失败")
                    LogUtils.e("mergeBook failed->", it)
                    dismissProgressDialog()
                })
    }

    /**
     * Every call gets a fresh ID from UuidGenerator and a random cover, so each set's default book
     * is distinct.
     */
    private fun newDefaultBook(bookSetId: String, userId: String, groupId: String): Book {
        return Book(UuidGenerator.newId(), "默认账本", "", BookCoverPicker.randomCoverName(),
                1, "-1", bookSetId, userId, groupId)
    }

    private fun groupBillTypesBySameName(btIns: MutableList<BillType>): MutableMap<String, MutableList<BillType>> {
        // mutableMapOf keeps insertion order and each list keeps input order, so index 0 of a
        // group is the first such bill type collected.
        val map = mutableMapOf<String, MutableList<BillType>>()
        btIns.forEach {
            map.getOrPut(it.name) { mutableListOf() }.add(it)
        }
        return map
    }

    private fun replaceTradeBillType(trades: List<Trade>, fromBtId: String, toBtId: String) {
        for (trade in trades) {
            if (trade.billTypeId == fromBtId) {
                trade.billTypeId = toBtId
            }
        }
    }

    private fun showLaunchFragment() {
        FragmentUtils.add(supportFragmentManager, SplashAdFragment(), R.id.container)
    }

}
