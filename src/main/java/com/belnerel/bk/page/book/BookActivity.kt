/*
 * Runs a screen that either creates a new book or edits an existing one; the companion factories
 * pick the mode through an int extra. onCreate reads the intent, wires the toolbar and click
 * targets, then either builds a fresh Book or fills the fields from the Book it was given. The
 * cover dialog and saveBook both change the shared book field. Saving checks the name and the
 * network and calls add or update on the API. A good result is written to the local database
 * inside the map step, after which a BookEvent is posted and the screen closes.
 */
package com.belnerel.bk.page.book

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.bean.net.BookAddModifyResult
import com.belnerel.bk.bus.BookEvent
import com.belnerel.bk.util.BookCoverPicker
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.dialog.CoverSelDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ClearEditText

import java.util.HashMap
import com.belnerel.bk.util.LoginNavigator

class BookActivity : BaseActivity(), View.OnClickListener {
    companion object IntentFactory {
        /**
         * Op type 0 means add; no book extra is set, so book stays null until initNewBook creates
         * one.
         */
        fun newAddIntent(): Intent {
            val intent = Intent(BkApp.appContext, BookActivity::class.java)
            intent.putExtra("PARAM_OP_TYPE", 0)
            return intent
        }

        /**
         * Op type 1 is the only value that readIntent treats as edit mode; the Book travels as a
         * parcelable extra.
         */
        fun newEditIntent(book: Book): Intent {
            val intent = Intent(BkApp.appContext, BookActivity::class.java)
            intent.putExtra("PARAM_BOOK", book)
            intent.putExtra("PARAM_OP_TYPE", 1)
            return intent
        }
    }

    private var editMode = false
    private var book: Book? = null
    private var coverDialog: CoverSelDialog? = null
    private var viewCache: HashMap<Int, View?>? = null //避免重复的findViewById

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.shengyi.bk.R.layout.activity_book)
        // readIntent has to run before initViews because the toolbar title and the add-or-fill
        // choice both depend on editMode.
        readIntent(intent)
        initViews()
        if (editMode) fillBookViews() else initNewBook()
    }

    private fun readIntent(intent: Intent) {
        // A missing op type reads as -1, which falls through to add mode.
        editMode = intent.getIntExtra("PARAM_OP_TYPE", -1) == 1
        book = intent.getParcelableExtra<Book>("PARAM_BOOK")
    }

    private fun initViews() {
        val toolbar = findViewCached<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)
        ToolbarHelper.instance.setTitle(if (editMode) "修改账本" else "添加账本")
        ToolbarHelper.instance.setSubTitle("保存")
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                saveBook()
            }
        })
        // The name is capped at 7 characters and the memo at 15.
        LoginNavigator.setMaxLength(findViewCached<EditText>(R.id.name), 7)
        LoginNavigator.setMaxLength(findViewCached<ClearEditText>(R.id.memo), 15)
        findViewCached<EditText>(R.id.name).requestFocus()
        findViewById<View>(com.shengyi.bk.R.id.camera).setOnClickListener(this)
        findViewById<View>(com.shengyi.bk.R.id.save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.shengyi.bk.R.id.camera -> showCoverDialog()
            com.shengyi.bk.R.id.save -> saveBook()
        }
    }

    private fun showCoverDialog() {
        // The dialog is built once and reused, so it is seeded with the cover that was current
        // when it was first opened.
        if (coverDialog == null) {
            val cover = book!!.cover
            coverDialog = CoverSelDialog(cover)
            coverDialog?.setAnimEnabled(true)
            coverDialog?.setCoverListener(object : CoverSelDialog.OnCoverSelListener {
                override fun onCoverSelected(coverName: String) {
                    findViewCached<ImageView>(R.id.cover).setImageDrawable(ShapeDrawables.instance.getDrawableByName(coverName))
                    // Only the in-memory book changes here; the new cover reaches the server when
                    // saveBook sends the book.
                    book!!.cover = coverName
                }
            })
        }
        val dialog = coverDialog ?: return
        dialog.show(supportFragmentManager, "CoverSelDialog")
    }

    private fun saveBook() {
        // The name is trimmed, so a name of only spaces is rejected; the memo is kept untrimmed.
        val name = findViewCached<EditText>(R.id.name).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入账本名称")
            return
        }
        book!!.name = name
        book!!.memo = findViewCached<ClearEditText>(R.id.memo).text.toString()
        // Name and memo are copied into book before this check, so an offline attempt still leaves
        // the edits on the object.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("数据存储中，请稍后...")
        // Edit mode calls updateBook, otherwise addBook; both receive the same mutated book.
        val single = if (editMode)
            BkApp.apiService.updateBook(book!!)
        else
            BkApp.apiService.addBook(book!!)
        // Turns the API reply into an Optional. It is empty when the result is not ok, when data
        // is null, or when a book with the same name exists, and each failure case except null
        // data shows a toast. Otherwise the book is stored locally and the returned book is kept.
        val mappedSingle = single.map<Optional<Book>> { apiResult ->
            val optional: Optional<Book>
            if (apiResult.isResultOk()) {
                if (apiResult.data == null) {
                    optional = Optional.empty()
                } else if ((apiResult.data as BookAddModifyResult).hasSameNameBook) {
                    showToast("已存在同名账本")
                    optional = Optional.empty()
                } else {
                    BkDb.getInstance().bookDao().addModifyBook(apiResult.data as BookAddModifyResult, editMode)
                    optional = Optional.of((apiResult.data as BookAddModifyResult).book)
                }
            } else {
                showToast(apiResult.desc)
                optional = Optional.empty()
            }
            optional
        }
        // The subscription goes through bindAutoDispose from BaseActivity.
        RxSchedulers.applyWorkerThreadSingle(mappedSingle).`as`(bindAutoDispose())
                .subscribe({ bookOptional ->
                    if (bookOptional.isPresent) {
                        showToast(if (editMode) "修改成功" else "添加成功")
                        // The event type is 1 for edit and 0 for add, the same values as the op
                        // type extra.
                        BkApp.eventBus.post(BookEvent(bookOptional.get(), if (editMode) 1 else 0))
                        finish()
                    }
                    // The progress dialog is dismissed whether or not the save succeeded.
                    dismissProgressDialog()
                },
                { throwable ->
                    showToast(if (editMode) "修改失败" else "添加失败")
                    LogUtils.e("addModify book failed->", throwable)
                    dismissProgressDialog()
                })
    }

    /**
     * 初始化新账本
     */
    private fun initNewBook() {
        // A new book gets a fresh id, the current user, group and book set, and a random cover;
        // name and memo are filled in at save time.
        val bookId = UuidGenerator.instance.newId()
        val userId = BkApp.currUserId
        val groupId = BkApp.currGroupId
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        val cover = BookCoverPicker.instance.randomCoverName()
        book = Book(bookId = bookId, cover = cover, bookTypeId = "-1", bookSetId = bookSetId, userId = userId, groupId = groupId)
        findViewCached<ImageView>(R.id.cover).setImageDrawable(ShapeDrawables.instance.getDrawableByName(book!!.cover))
    }

    /**
     * 初始化账本详情
     */
    private fun fillBookViews() {
        findViewCached<EditText>(R.id.name).setText(book!!.name)
        // Puts the cursor at the end of the prefilled name.
        findViewCached<EditText>(R.id.name).setSelection(findViewCached<EditText>(R.id.name).length())
        findViewCached<ClearEditText>(R.id.memo).setText(book!!.memo)
        findViewCached<ImageView>(R.id.cover).setImageDrawable(ShapeDrawables.instance.getDrawableByName(book!!.cover))
    }


    /**
     * The cast to T is unchecked, so asking for the wrong view type fails at the caller. A cached
     * null does not stick, because a null entry triggers findViewById again.
     */
    fun <T : View> findViewCached(resId: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![resId] as T?
        return if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
            view
        } else
            view
    }
}
