/*
 * A screen that either creates a new book set or edits one passed in by intent, with the user
 * supplying only its name. onCreate reads the intent to set editMode and, when editing, the book
 * set; otherwise it builds a fresh one. The toolbar's save action trims the name and calls
 * saveBookSet. saveBookSet sends an add or update request and, once the server accepts it, writes
 * the result to the local database, posts a BookSetEvent and closes the screen. The Launcher
 * companion builds intents with the extras that readIntent expects.
 */
package com.belnerel.bk.page.book

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.BookSetAddModifyResult
import com.belnerel.bk.bus.BookSetEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.shengyi.bk.R
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_book_set.*

class BookSetActivity : BaseActivity() {

    // Set during onCreate, by readIntent when editing or by createNewBookSet when adding, so it is
    // ready before the toolbar save action can fire.
    private lateinit var bookSet: BookSet
    // True only when PARAM_OP_TYPE is 1; a missing extra defaults to -1 and so means add mode.
    private var editMode = false

    private fun saveBookSet() {
        // The check happens before the progress dialog is shown, so an offline tap leaves only a
        // toast.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("数据存储中，请稍后...")
        var op: Single<ApiResult<BookSetAddModifyResult>>
        if (!editMode)
            op = BkApp.apiService.addBookSet(bookSet)
        else
            op = BkApp.apiService.updateBookSet(bookSet)
        RxSchedulers.applyWorkerThreadSingle(op)
            .`as`(bindAutoDispose())
            .subscribe({
                if (it.isResultOk()) {
                    val data = it.data
                    // A success result with null data only dismisses the dialog and keeps the
                    // screen open.
                    if (data != null) {
                        // On a duplicate name nothing is written and the screen stays open, so the
                        // user can rename and save again.
                        if (data.hasSameNameBookSet) {
                            showToast("已存在同名账套")
                        } else {
                            // The local write happens only after the server accepts, and editMode
                            // lets the DAO tell an insert from an update.
                            BkDb.instance.bookSetDao().addModifyBookSet(data, editMode)
                            showToast(if (editMode) "修改成功" else "添加成功")
                            // 1 = modified, 0 = added
                            BkApp.eventBus.post(BookSetEvent(data.bookSet, if (editMode) 1 else 0))
                            finish()
                        }
                    }
                } else {
                    showToast(it.desc)
                }
                // This still runs after finish() on the success path, so the dialog is dismissed
                // either way.
                dismissProgressDialog()
            }, {
                showToast(if (editMode) "修改失败" else "添加失败")
                LogUtils.e("addModifyBookSet failed->", it)
                dismissProgressDialog()
            })
    }

    private fun trimAndSubmitName() {
        // The trim drops every leading or trailing char up to the space, including tabs and
        // newlines, so "  A\t" becomes "A". The right-hand name still means the input view,
        // because the local val is not yet in scope there.
        val name = name.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            showToast("名称不能为空哦")
            return
        }
        bookSet.name = name
        saveBookSet()
    }

    private fun readIntent(intent: Intent) {
        editMode = intent.getIntExtra("PARAM_OP_TYPE", -1) == 1
        if (editMode)
            // Edit intents must carry a BookSet under PARAM_BOOK_SET, which createEditIntent
            // supplies, or the cast fails.
            bookSet = intent.getParcelableExtra<Parcelable>("PARAM_BOOK_SET") as BookSet
    }

    private fun createNewBookSet() {
        val id = UuidGenerator.newId()
        val createBy = BkApp.currGroupId
        val createName = BkApp.currUserId
        // The name stays empty here and is filled in by trimAndSubmitName just before saving.
        bookSet = BookSet(id, "", createName, createBy, "", "", 0, 0)
    }

    private fun showBookSet() {
        name.setText(bookSet.name)
    }

    private fun initView() {
        setupToolbar(toolbar)
        ToolbarHelper.setTitle(if (editMode) "修改账套" else "添加账套")
        ToolbarHelper.setSubTitle("保存")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                trimAndSubmitName()
            }
        })
        name.requestFocus()
        KeyboardUtils.showSoftInput(name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_set)
        val intent = intent
        // readIntent must run before initView, because the toolbar title depends on editMode.
        readIntent(intent)
        initView()
        if (editMode)
            showBookSet()
        else
            createNewBookSet()
    }

    companion object Launcher {
        fun createAddIntent(): Intent {
            val intent = Intent(BkApp.appContext, BookSetActivity::class.java)
            intent.putExtra("PARAM_OP_TYPE", 0)
            return intent
        }

        fun createEditIntent(bookSet: BookSet): Intent {
            val intent = Intent(BkApp.appContext, BookSetActivity::class.java)
            intent.putExtra("PARAM_BOOK_SET", bookSet)
            intent.putExtra("PARAM_OP_TYPE", 1)
            return intent
        }
    }
}
