/*
 * Lets a user export trade records from the app's local SQLite database file "bk.db" to an .xls
 * file through SQLiteToExcel. onCreate wires the views and loads the book list. The dialogs for
 * book set and export type change currBookSetId and exportType, and each change reloads the list
 * through loadExportList. The date picker fills startDate and endDate, the list item clicks fill
 * the adapters' selected id sets, and the export button passes a VIP check and then hands all of
 * this state to exportData, which builds one SQL query for the chosen mode.
 */
package com.belnerel.bk.page

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.liyu.sqlitetoexcel.SQLiteToExcel
import com.liyu.sqlitetoexcel.SQLiteToExcel.ExportListener
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.adapter.ExportBookListAdapter
import com.belnerel.bk.adapter.ExportBookSetListAdapter
import com.belnerel.bk.adapter.ExportProjectListAdapter
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.vip.VipActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.google.android.flexbox.FlexboxLayoutManager
import com.shengyi.bk.R

import io.reactivex.functions.Function

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_data_export.*
import kotlinx.android.synthetic.main.dialog_export_type_sel.*

class DataExportActivity : BaseActivity(), View.OnClickListener {
    // Created in initViews; its selectedBookIds set is changed by the item click handler and read
    // by exportData, so that set is the only record of which books are chosen.
    private var bookListAdapter: ExportBookListAdapter? = null
    private var projectListAdapter: ExportProjectListAdapter? = null
    // 0: export by book, 1: export by project
    private var exportType = 0
    // Both dialogs are built on first use and kept, so later opens reuse the same views and
    // listeners.
    private var bookSetDialog: Dialog? = null
    private var exportTypeDialog: Dialog? = null
    // The picker instance is reused, but its date listener is replaced on every open so the
    // callback sees the current timeSel.
    private var datePickerDialog: DatePickerDialog? = null
    // Null until the user picks a date. The picker callback keeps startDate no later than endDate
    // and neither after today.
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var bookSetListAdapter: ExportBookSetListAdapter? = null
    // Read from the current user's settings when the activity is constructed, then replaced only
    // by a pick in the book set dialog.
    private var currBookSetId = BkApp.currUser.userExtra.currBookSetId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_export)
        initViews()
        // Mode 0 matches the initial exportType, so the labels and the attached adapter agree with
        // the field from the start.
        loadExportList(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.book_set_layout -> showBookSetDialog()
            R.id.export_type_layout -> showExportTypeDialog()
            // Only 16 is tested inside showDatePickerDialog, so 17 reaches the end date branch by
            // falling through to else.
            R.id.start_time -> showDatePickerDialog(16)
            R.id.end_time -> showDatePickerDialog(17)
            // A non-VIP user gets a prompt that can open VipActivity, and exportData is not
            // called.
            R.id.export -> if (!BkApp.currUser.isUserVip()) {
                AlertDialog.Builder(this).setTitle("温馨提示")
                        .setMessage("开通会员才能导出数据哦")
                        .setPositiveButton("立即开通") { dialog, which ->
                            startActivity(Intent(this@DataExportActivity,
                                    VipActivity::class.java))
                            dialog.dismiss()
                        }.setNegativeButton("取消", null).show()
            } else {
                exportData()
            }
            else -> {
            }
        }
    }

    // Checks run in a fixed order: selection for the current mode, then start date, then end date.
    // The first missing item shows its toast and returns, so no query is built until all three are
    // present.
    private fun exportData() {
        if (exportType == 0) {
            // isNullOrEmpty covers both a null adapter and an empty selection.
            if (bookListAdapter?.selectedBookIds.isNullOrEmpty()) {
                showToast("请选择导出的账本")
                return
            }
        } else {
            if (projectListAdapter?.selectedProjectIds.isNullOrEmpty()) {
                showToast("请选择导出的项目")
                return
            }
        }
        if (startDate == null) {
            showToast("请选择导出开始时间")
            return
        }
        if (endDate == null) {
            showToast("请选择导出结束时间")
            return
        }
        // The non-null assertions hold because both null cases returned above. The formatted
        // strings are placed as quoted literals in the date range conditions.
        val startDateStr = DateUtils.instance.formatDate(startDate!!)
        val endDateStr = DateUtils.instance.formatDate(endDate!!)
        val groupId = BkApp.currGroupId
        if (exportType == 0) {
            val selectedBookIds = bookListAdapter?.selectedBookIds
            if (selectedBookIds != null) {
                // Builds a comma-separated list of quoted ids for the IN clause. For example, ids
                // a and b give "'a','b',".
                val buffer = StringBuilder()
                for (bookId in selectedBookIds) {
                    // quotes are doubled so an id cannot break out of the SQL literal
                    buffer.append("'").append(bookId.replace("'", "''")).append("'").append(",")
                }
                // Drops the trailing comma, so "'a','b'," becomes "'a','b'". The emptiness check
                // at the top guarantees at least one id, so there is always a comma to remove.
                val idRange = buffer.deleteCharAt(buffer.length - 1).toString()
                // The INNER JOIN drops trades with no matching bill type, while the book, account
                // and trader joins are LEFT, so missing names come out null. Rows are limited to
                // the current group, the chosen books, an inclusive date range and bill_type_id
                // values at least 4 characters long. Rows with operator_type 2 are excluded from
                // trades, and books with operator_type 2 are excluded from the join. Results are
                // ordered by book, then date, then add time.
                var sql = " SELECT\n" +
                        "                                bk.name as '账本',\n" +
                        "                                bt.name as '类别',\n" +
                        "                                t.money as '金额',\n" +
                        "                                t.date as '日期',\n" +
                        "                                ac.name as '支付方式',\n" +
                        "                                tr.name as '交易方'\n" +
                        "                            FROM\n" +
                        "                                bk_trade AS t\n" +
                        "                            INNER JOIN bk_bill_type AS bt ON\n" +
                        "                                t.group_id = bt.group_id\n" +
                        "                                AND t.book_id = bt.book_id\n" +
                        "                                AND t.bill_type_id = bt.bill_id\n" +
                        "                            LEFT JOIN bk_book AS bk ON\n" +
                        "                                t.group_id = bk.group_id\n" +
                        "                                AND t.book_id = bk.book_id\n" +
                        "                                AND bk.operator_type != 2\n" +
                        "                            LEFT JOIN bk_account AS ac ON\n" +
                        "                                t.group_id = ac.group_id\n" +
                        "                                AND t.pay_type_id = ac.account_id\n" +
                        "                            LEFT JOIN bk_trader as tr ON\n" +
                        "                                t.group_id = tr.group_id\n" +
                        "                                AND t.trader_id = tr.trader_id\n" +
                        "                            WHERE\n" +
                        "                                t.group_id = '" + groupId + "'\n" +
                        "                                AND t.book_id in (" + idRange + ")\n" +
                        "                                AND t.date <= '" + endDateStr + "'\n" +
                        "                                AND t.date >= '" + startDateStr + "'\n" +
                        "                                AND length(t.bill_type_id) >= 4\n" +
                        "                                AND t.operator_type != 2\n" +
                        "                            ORDER BY\n" +
                        "                                t.book_id ASC,\n" +
                        "                                t.date ASC,\n" +
                        "                                t.add_time ASC"
                // The builder receives the database file path rather than an open connection,
                // resolved by name through getDatabasePath.
                val exportParam = SQLiteToExcel.Builder(this)
                val databasePath = getContext().getDatabasePath("bk.db")
                exportParam.apply {
                    setDataBase(databasePath.path)
                    // The timestamp carries seconds, so exports made in different seconds get
                    // different file names.
                    setOutputFileName("生意记账宝导出数据Excel-" + DateUtils.instance.formatDateWithPattern(Date(),
                            "yyyy-MM-dd HH:mm:ss") + ".xls")
                    setSQL(sql)
                    // Results reach the user only through toasts. onStart does nothing, and the
                    // written file's location goes only to the log.
                    start(object : ExportListener {
                        override fun onStart() {
                        }

                        override fun onError(e: Exception) {
                            showToast("导出失败")
                            LogUtils.e("export data failed->", e)
                        }

                        override fun onCompleted(fileName: String) {
                            showToast("导出完成")
                            LogUtils.i("导出文件位置->", fileName)
                        }
                    })
                }
            }
        } else {
            // Mirrors the book branch with project ids. The loop variable is named bookId but
            // holds project ids.
            val selectedProjectIds = projectListAdapter?.selectedProjectIds
            if (selectedProjectIds != null) {
                val buffer = StringBuilder()
                for (bookId in selectedProjectIds) {
                    // quotes are doubled so an id cannot break out of the SQL literal
                    buffer.append("'").append(bookId.replace("'", "''")).append("'").append(",")
                }
                val idRange = buffer.deleteCharAt(buffer.length - 1).toString()
                // Differs from the book query only in joining bk_project for the name column and
                // filtering on t.project_id. The ordering still starts with t.book_id.
                var sql = " SELECT\n" +
                        "                                pt.project_name as '项目',\n" +
                        "                                bt.name as '类别',\n" +
                        "                                t.money as '金额',\n" +
                        "                                t.date as '日期',\n" +
                        "                                ac.name as '支付方式',\n" +
                        "                                tr.name as '交易方'\n" +
                        "                            FROM\n" +
                        "                                bk_trade AS t\n" +
                        "                            INNER JOIN bk_bill_type AS bt ON\n" +
                        "                                t.group_id = bt.group_id\n" +
                        "                                AND t.book_id = bt.book_id\n" +
                        "                                AND t.bill_type_id = bt.bill_id\n" +
                        "                            LEFT JOIN bk_project AS pt ON\n" +
                        "                                t.group_id = pt.group_id\n" +
                        "                                AND t.project_id = pt.project_id\n" +
                        "                                AND pt.operator_type != 2\n" +
                        "                            LEFT JOIN bk_account AS ac ON\n" +
                        "                                t.group_id = ac.group_id\n" +
                        "                                AND t.pay_type_id = ac.account_id    \n" +
                        "                            LEFT JOIN bk_trader as tr ON\n" +
                        "                                t.group_id = tr.group_id\n" +
                        "                                AND t.trader_id = tr.trader_id\n" +
                        "                            WHERE\n" +
                        "                                t.group_id = '" + groupId + "'\n" +
                        "                                AND t.project_id in (" + idRange + ")\n" +
                        "                                AND t.date <= '" + endDateStr + "'\n" +
                        "                                AND t.date >= '" + startDateStr + "'\n" +
                        "                                AND length(t.bill_type_id) >= 4\n" +
                        "                                AND t.operator_type != 2\n" +
                        "                            ORDER BY\n" +
                        "                                t.book_id ASC,\n" +
                        "                                t.date ASC,\n" +
                        "                                t.add_time ASC"
                val exportParam = SQLiteToExcel.Builder(this)
                val databasePath = getContext().getDatabasePath("bk.db")
                exportParam.apply {
                    setDataBase(databasePath.path)
                    // Unlike the book branch, this file name has no timestamp, so every project
                    // export uses the same name.
                    setOutputFileName("生意记账宝导出数据Excel.xls")
                    setSQL(sql)
                    start(object : ExportListener {
                        override fun onStart() {
                        }

                        override fun onError(e: Exception) {
                            showToast("导出失败")
                            LogUtils.e("export data failed->", e)
                        }

                        override fun onCompleted(fileName: String) {
                            showToast("导出完成")
                            LogUtils.i("导出文件位置->", fileName)
                        }
                    })
                }
            }
        }
    }

    // The book adapter is attached first. The project adapter is created here but is attached to
    // the list only when loadExportList runs in mode 1.
    private fun initViews() {
        setupToolbar(toolbar)
        ToolbarHelper.instance.setTitle("数据导出")
        book_project_list.layoutManager = createFlexLayoutManager()
        bookListAdapter = ExportBookListAdapter(R.layout.view_export_book_project_list_item)
        book_project_list.adapter = bookListAdapter
        projectListAdapter = ExportProjectListAdapter(R.layout.view_export_book_project_list_item)
        // Toggles the tapped book's id in the adapter's selected set and refreshes only that row.
        // Tapping the same item twice leaves it unselected.
        bookListAdapter?.setOnItemClickListener { _, _, position ->
            val book: Book = bookListAdapter?.getItem(position) ?: return@setOnItemClickListener
            val id = book.bookId
            val currentBookIds = bookListAdapter?.selectedBookIds ?: return@setOnItemClickListener
            if (currentBookIds.contains(id)) {
                currentBookIds.remove(id)
                bookListAdapter?.notifyItemChanged(position)
            } else {
                currentBookIds.add(id)
                bookListAdapter?.notifyItemChanged(position)
            }
        }
        // Same toggle as for books, applied to the project adapter's selected id set.
        projectListAdapter?.setOnItemClickListener { _, _, position ->
            val project: Project = projectListAdapter?.getItem(position) ?: return@setOnItemClickListener
            val id = project.projectId
            val currentProjectIds = projectListAdapter?.selectedProjectIds
                    ?: return@setOnItemClickListener
            if (currentProjectIds.contains(id)) {
                currentProjectIds.remove(id)
                projectListAdapter?.notifyItemChanged(position)
            } else {
                currentProjectIds.add(id)
                projectListAdapter?.notifyItemChanged(position)
            }
        }
        book_set_layout.setOnClickListener(this)
        export_type_layout.setOnClickListener(this)
        start_time.setOnClickListener(this)
        end_time.setOnClickListener(this)
        export.setOnClickListener(this)
    }

    // The parameter shadows the field of the same name. Callers pass the field, except onCreate,
    // which passes 0. Labels are set first, then the matching adapter is attached and filled from
    // the database.
    private fun loadExportList(exportType: Int) {
        if (exportType == 0) {
            export_type.text = "按账本导出"
            export_type_title.text = "步骤3：选择导出账本"
            book_project_desc.text = "导出账本"
            book_project.text = "全部账本"
        } else {
            export_type.text = "按项目导出"
            export_type_title.text = "步骤3：选择导出项目"
            book_project_desc.text = "导出项目"
            book_project.text = "全部项目"
        }
        if (exportType == 0) {
            book_project_list.adapter = bookListAdapter
            // Books in the current book set are passed through BookTradeFilter, so books with no
            // trades never reach the list. A failed query shows a toast and leaves the previous
            // data in place.
            RxSchedulers.applyWorkerThreadSingle(BkDb.instance.bookDao().queryAllBookInBookSet(BkApp.currGroupId,
                    currBookSetId)
                    .map(BookTradeFilter))
                    .`as`(bindAutoDispose())
                    .subscribe({ books: java.util.ArrayList<Book> ->
                        bookListAdapter?.setNewData(books)
                        bookListAdapter?.updateSelectedBooks(books)
                    }) { throwable: Throwable ->
                        showToast("读取数据失败")
                        LogUtils.e("queryAllBookInBookSet failed->", throwable)
                    }
        } else if (exportType == 1) {
            // Swapping the adapter keeps each adapter's own selection set, so switching modes does
            // not clear picks made in the other mode.
            book_project_list.adapter = projectListAdapter
            RxSchedulers.applyWorkerThreadSingle(BkDb.instance.projectDao().getProjectsInBookSet(BkApp.currGroupId,
                    currBookSetId)
                    .map(ProjectTradeFilter))
                    .`as`(bindAutoDispose())
                    .subscribe({ projects: java.util.ArrayList<Project> ->
                        projectListAdapter?.setNewData(projects)
                        projectListAdapter?.updateSelectedProjects(projects)
                    }) { throwable: Throwable ->
                        showToast("读取数据失败")
                        LogUtils.e("getProjectsInBookSet failed->", throwable)
                    }
        }
    }

    // With Flexbox's integer constants, items lay out in a row, wrap onto new lines and pack
    // toward the start.
    private fun createFlexLayoutManager(): FlexboxLayoutManager {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.setFlexDirection(0)
        layoutManager.setFlexWrap(1)
        layoutManager.setJustifyContent(0)
        return layoutManager
    }

    // The dialog is built once, sized to 80% of the display width. Book sets are re-queried on
    // every open, so the reused dialog shows current data.
    private fun showBookSetDialog() {
        if (bookSetDialog == null) {
            val dialog = Dialog(this, R.style.dialog1)
            dialog.setContentView(R.layout.dialog_export_book_set)
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                val windowManager = windowManager
                val display = windowManager.defaultDisplay
                // Example: a display 1080 px wide gives a dialog width of 864 px.
                params.width = (display.width * 0.8).toInt()
                window.attributes = params
            }
            val listView = dialog.findViewById<RecyclerView>(R.id.book_set_list)
            listView.layoutManager = LinearLayoutManager(this)
            listView.setHasFixedSize(true)
            bookSetListAdapter = ExportBookSetListAdapter(R.layout.view_export_book_set_list_item)
            listView.adapter = bookSetListAdapter
            bookSetListAdapter?.setOnItemClickListener { _, _, position ->
                val bookSet: BookSet = bookSetListAdapter?.getItem(position) ?: return@setOnItemClickListener
                // Picking a set changes the shared id before reloading, so loadExportList queries
                // the new set in the current mode. The label is then updated and the dialog
                // closed.
                currBookSetId = bookSet.bookSetId
                loadExportList(exportType)
                book_set.text = bookSet.name
                dialog.dismiss()
            }
            bookSetDialog = dialog
        }
        bookSetDialog?.show()
        RxSchedulers.applyWorkerThreadSingle(BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId))
                .`as`(bindAutoDispose())
                .subscribe({ bookSets: List<BookSet> ->
                    bookSetListAdapter?.setNewData(bookSets)
                    // Passes the current id after the data is set, so the adapter can mark the
                    // active set among the new items.
                    bookSetListAdapter?.setCurrBookSetId(currBookSetId)
                }) { throwable: Throwable ->
                    showToast("读取数据失败")
                    LogUtils.e("queryAllBookSet failed->", throwable)
                }
    }

    // timeSel: 16 picks the start date, anything else the end date
    private fun showDatePickerDialog(timeSel: Int) {
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog()
            datePickerDialog?.setAnimEnabled(true)
        }
        // A rejected pick returns before any field or label changes, so the previous value stays.
        datePickerDialog?.setDateListener(object : DatePickerDialog.OnDateSelListener {
            override fun onDateSelected(yearSel: Int, monthSel: Int, daySel: Int) {
                // Only year, month and day are overwritten on a calendar for today. The result is
                // compared with a fresh today calendar to reject future dates.
                val selectDate = DateUtils.instance.getTodayCalendar()
                selectDate.set(Calendar.YEAR, yearSel)
                selectDate.set(Calendar.MONTH, monthSel)
                selectDate.set(Calendar.DAY_OF_MONTH, daySel)
                if (selectDate.after(DateUtils.instance.getTodayCalendar())) {
                    showToast("时间不能大于当前时间哦")
                    return
                }
                // Equal start and end dates pass both checks, so a single-day range is allowed.
                // Both branches show the same message.
                if (timeSel == 16) {
                    if (endDate != null && selectDate.time.after(endDate)) {
                        showToast("开始时间不能大于结束时间")
                        return
                    }
                    startDate = selectDate.time
                    start_time.text = DateUtils.instance.formatDate(selectDate.time)
                } else {
                    if (startDate != null && selectDate.time.before(startDate)) {
                        showToast("开始时间不能大于结束时间")
                        return
                    }
                    endDate = selectDate.time
                    end_time.text = DateUtils.instance.formatDate(selectDate.time)
                }
            }
        })
        // The picker opens on the previously chosen date for this field, or on today if none has
        // been picked.
        val calendar = DateUtils.instance.getTodayCalendar()
        if (timeSel == 16) {
            if (startDate != null) {
                calendar.time = startDate
            }
        } else {
            if (endDate != null) {
                calendar.time = endDate
            }
        }
        datePickerDialog?.setDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")
    }

    // Choosing an option sets exportType before calling loadExportList, so exportData later checks
    // the selection that matches the shown list.
    private fun showExportTypeDialog() {
        if (exportTypeDialog == null) {
            val dialog = Dialog(this, R.style.dialog1)
            dialog.setContentView(R.layout.dialog_export_type_sel)
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                val wm = windowManager
                val display = wm.defaultDisplay
                params.width = (display.width * 0.8).toInt()
                window.attributes = params
            }
            dialog.findViewById<View>(R.id.book_layout).setOnClickListener {
                exportType = 0
                loadExportList(exportType)
                dialog.dismiss()
            }
            dialog.findViewById<View>(R.id.project_layout).setOnClickListener {
                exportType = 1
                loadExportList(exportType)
                dialog.dismiss()
            }
            exportTypeDialog = dialog
        }
        // The markers are refreshed on every open because the dialog is reused and exportType may
        // have changed since it was built.
        exportTypeDialog?.book_sel?.visibility =
                if (exportType == 0) View.VISIBLE else View.GONE
        exportTypeDialog?.project_sel?.visibility =
                if (exportType == 1) View.VISIBLE else View.GONE
        exportTypeDialog?.show()
    }

    // Keeps only projects with at least one trade in the current group, running one count query
    // per project and keeping the input order. An empty input gives an empty list.
    private object ProjectTradeFilter : Function<List<Project>, ArrayList<Project>> {
        override fun apply(t: List<Project>): ArrayList<Project> {
            val newProjects: java.util.ArrayList<Project> = java.util.ArrayList()
            val tradeDao = BkDb.instance.tradeDao()
            for (project in t) {
                if (tradeDao.getTradeCountInProject(BkApp.currGroupId,
                                project.projectId) > 0) {
                    newProjects.add(project)
                }
            }
            return newProjects
        }

    }

    // Same filter for books: one trade count query per book, keeping books whose count is above
    // zero, in input order.
    private object BookTradeFilter : Function<List<Book>, ArrayList<Book>> {
        override fun apply(t: List<Book>): ArrayList<Book> {
            val newBooks = ArrayList<Book>()
            val tradeDao = BkDb.instance.tradeDao()
            for (book in t) {
                if (tradeDao.getTradeCountInBook(BkApp.currGroupId, book.bookId) > 0) {
                    newBooks.add(book)
                }
            }
            return newBooks
        }

    }

}
