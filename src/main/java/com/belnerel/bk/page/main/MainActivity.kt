/*
 * Runs the home screen: a three-tab pager plus a start-side drawer of books and projects that
 * belong to the current book set, and a popup listing book sets. Lists are read from the local
 * BkDb through Singles and pushed into the adapters. Changes such as switching, deleting or
 * finishing go to the server through apiService, are mirrored into the local database, and are
 * then posted on BkApp.eventBus. subscribeToEvents turns those events into adapter updates or
 * reloads. BkApp.currUser.userExtra holds the current book set, book, project and type, and every
 * switch reads it and writes it. onCreate must run initMainPager before any load, because the
 * adapters are created there.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ScreenUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.R
import com.belnerel.bk.adapter.BookAdapter
import com.belnerel.bk.adapter.BookSetListAdapter
import com.belnerel.bk.adapter.MainPagerAdapter
import com.belnerel.bk.adapter.ProjectAdapter
import com.belnerel.bk.bean.net.BookDeleteResult
import com.belnerel.bk.bean.net.BookSetDeleteResult
import com.belnerel.bk.bus.BookEvent
import com.belnerel.bk.bus.BookEvent2
import com.belnerel.bk.bus.BookSetEvent
import com.belnerel.bk.bus.RefreshBookEvent
import com.belnerel.bk.bus.RefreshBookSetEvent
import com.belnerel.bk.bus.RefreshProjectEvent
import com.belnerel.bk.bus.ProjectEvent
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.bus.TradeEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.listener.PageChangeListener
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.page.book.BookActivity
import com.belnerel.bk.page.book.BookSetActivity
import com.belnerel.bk.page.login.LoginByWX
import com.belnerel.bk.page.project.ProjectActivity
import com.belnerel.bk.page.project.ProjectListActivity
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.view.NoScrollViewPager
import com.belnerel.bk.dialog.DeleteWarnDialog
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.ArrayList

import kotlin.math.abs
import com.belnerel.bk.util.FileUtil

/**
 * onClick serves only the views that initMainPager registers with this activity.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * lateinit, set in initBookList. loadBookData, switchToBook and the event handler all use it,
     * so none of them may run before initMainPager.
     */
    private lateinit var bookAdapter: BookAdapter
    private lateinit var projectAdapter: ProjectAdapter
    /**
     * Built only the first time showBookSetPopup runs. switchToBookSet notifies it, and is reached
     * only from the popup's item click, so the adapter exists by then.
     */
    private lateinit var bookSetListAdapter: BookSetListAdapter
    /**
     * Created once and reused. showBookSetManager binds its click listeners again on every call.
     */
    private var bookSetManagerDialog: Dialog? = null
    /**
     * Built lazily on the first showBookSetPopup call and kept for every later call.
     */
    private var bookSetPopup: PopupWindow? = null
    /**
     * Kept so that the TradeEvent handler can tell whether the rating prompt is already on screen.
     */
    private var goodPraiseDialog: Dialog? = null
    /**
     * Stays 0 until the first back press with the drawer closed, so that first press always falls
     * outside the 1500 ms exit window.
     */
    private var lastBackPressTime = 0L
    /**
     * Where the current gesture started. It is reset on a dominant vertical move, so later
     * horizontal deltas count from that point.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Platform touch slop in pixels, set in initBookList. Until then it is 0, so any horizontal
     * move would count as a swipe.
     */
    private var touchSlop = 0
    /**
     * Direction flags for the current gesture, computed again on each ACTION_MOVE and reset on
     * ACTION_DOWN.
     */
    private var swipeLeft: Boolean = false
    private var swipeRight: Boolean = false
    /**
     * True once the finger has moved more than 2 px to the right. Moves in that state are
     * swallowed, and so is the final ACTION_UP.
     */
    private var dragStarted = false
    /**
     * Half the screen width in pixels, set in initBookList. A rightward swipe opens the drawer
     * only while the finger is left of this line.
     */
    private var halfScreenWidth = 0
    /**
     * Lets the drawer open at most once per gesture. ACTION_DOWN sets it and the first qualifying
     * swipe clears it.
     */
    private var drawerEdgeArmed = false

    @SuppressLint("RtlHardcoded")
    private fun showAddMenu(view: View) {
        val dialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_add_bbp)
        dialog.findViewById<TextView>(R.id.add_book_set).setOnClickListener {
            addBookSet()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.add_book).setOnClickListener {
            addBook()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.add_project).setOnClickListener {
            addProject()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds a new options dialog on every call. Each row is wired only when the inflated layout
     * contains that view.
     */
    private fun showBookOptions(b: Book) {
        val c = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_book_edit)
        if (c.findViewById<TextView>(R.id.select_book) != null) {
            c.findViewById<TextView>(R.id.select_book).setOnClickListener {
                val user = BkApp.currUser.userExtra
                val currBookId = user.currBookId
                // If the tapped book is already the current book, the drawer just closes and
                // nothing is saved. Otherwise switchToBook stores the change and closes the drawer
                // once it succeeds.
                if (user.currType == UserExtra.CURR_TYPE_BOOK && TextUtils.equals(currBookId, b.bookId)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                } else {
                    switchToBook(b)
                }
                c.dismiss()
            }
        }
        if (c.findViewById<TextView>(R.id.modify_book) != null) {
            c.findViewById<TextView>(R.id.modify_book)
                    .setOnClickListener(View.OnClickListener {
                        // Visitors are sent to login instead of editing, and the dialog stays
                        // open.
                        if (BkApp.currUser.userIsVisitor()) {
                            LoginNavigator.toLogin(this)
                            return@OnClickListener
                        }
                        startActivity(BookActivity.newEditIntent(b))
                        c.dismiss()
                    })
        }
        if (c.findViewById<TextView>(R.id.delete_book) != null) {
            c.findViewById<TextView>(R.id.delete_book)
                    .setOnClickListener(View.OnClickListener {
                        if (BkApp.currUser.userIsVisitor()) {
                            LoginNavigator.toLogin(this)
                            return@OnClickListener
                        }
                        val user = BkApp.currUser.userExtra
                        // The book in use cannot be deleted. This holds only when the current type
                        // is book, so the same book can be deleted while a project is current.
                        if (user.currType == UserExtra.CURR_TYPE_BOOK && user.currBookId == b.bookId) {
                            showToast("账本正在使用中，不可删除")
                            return@OnClickListener
                        }
                        confirmDeleteBook(b)
                        c.dismiss()
                    })
        }
        c.show()
    }

    /**
     * Because the dialog is cached, the listeners below are set again on every call so they act on
     * the book set just tapped and not on an earlier one.
     */
    private fun showBookSetManager(b: BookSet) {
        if (bookSetManagerDialog == null) {
            bookSetManagerDialog = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_book_set_manager)
        }
        bookSetManagerDialog?.findViewById<TextView>(R.id.modify_book_set)?.setOnClickListener {
            startActivity(BookSetActivity.createEditIntent(b))
            bookSetManagerDialog?.dismiss()
        }
        bookSetManagerDialog?.findViewById<TextView>(R.id.delete_book_set)?.setOnClickListener {
            // Refuses to delete the book set that is current, whatever the current type is.
            if (BkApp.currUser.userExtra.currBookSetId == b.bookSetId) {
                showToast("账套正在使用中，不可删除")
                return@setOnClickListener
            }
            confirmDeleteBookSet(b)
            bookSetManagerDialog?.dismiss()
        }
        bookSetManagerDialog?.findViewById<TextView>(R.id.sel_book_set)
                ?.setOnClickListener {
                    // switchToBookSet returns at once when b is already the current set, so
                    // choosing it only closes the dialog.
                    switchToBookSet(b)
                    bookSetManagerDialog?.dismiss()
                }
        bookSetManagerDialog?.show()
    }


    /**
     * Shared list of book sets. loadBookSetData clears and refills it, and showBookSetPopup hands
     * it to the popup's adapter on every show.
     */
    private val bookSets: ArrayList<BookSet> = ArrayList()

    @SuppressLint("RtlHardcoded")
    private fun showBookSetPopup(anchor: View) {
        if (bookSetPopup == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.view_pop_book_set_list, null)
            val bookSetList = contentView.findViewById<RecyclerView>(R.id.book_set_list)
            bookSetList.layoutManager = LinearLayoutManager(this)
            bookSetListAdapter = BookSetListAdapter(R.layout.view_pop_book_set_list_item)
            bookSetList.adapter = bookSetListAdapter
            bookSetList.addItemDecoration(ColorDividerDecoration()
                    .apply { hideLastDivider() })
            // The height is fixed when the popup is first built. For example, 7 sets on the first
            // open give a 255 dp popup, and it stays 255 dp even after sets are deleted down to 3.
            bookSetPopup = if (bookSets.size > 6) {
                PopupWindow(contentView, SizeUtils.dp2px(180f), SizeUtils.dp2px(255f), true)
            } else {
                PopupWindow(contentView, SizeUtils.dp2px(180f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            }

            bookSetListAdapter.setOnItemClickListener { _, _, position ->
                if (BkApp.currUser.userIsVisitor()) {
                    bookSetPopup?.dismiss()
                    return@setOnItemClickListener
                }
                val bookSet = bookSetListAdapter.getItem(position)
                if (bookSet != null) {
                    bookSetPopup?.dismiss()
                    showBookSetManager(bookSet)
                }
            }

            // White bubble background with Gravity.TOP. The arrow offset is set to 16 dp just
            // below.
            val bgDrawable = bubble.drawable.BubbleDrawable(Color.WHITE,
                    SizeUtils.dp2px(15f),
                    SizeUtils.dp2px(9f),
                    0.25f,
                    Gravity.TOP,
                    3,
                    8f)
            bgDrawable.setArrowOffset(SizeUtils.dp2px(16f))
            contentView.background = bgDrawable

            bookSetPopup?.isFocusable = true
            bookSetPopup?.isTouchable = true
            bookSetPopup?.isOutsideTouchable = true
            // A transparent background drawable together with outside-touchable lets a tap outside
            // the popup dismiss it.
            bookSetPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Reloads the adapter from bookSets on each show, so sets loaded since the last open
        // appear.
        bookSetListAdapter.setNewData(bookSets)
        // Dims the activity window to half alpha while the popup is up. The dismiss listener puts
        // it back to 1 and clears FLAG_DIM_BEHIND.
        LoginNavigator.setWindowAlpha(this, 0.5f)
        bookSetPopup?.showAsDropDown(anchor, 5, SizeUtils.dp2px(-10f))
        bookSetPopup?.setOnDismissListener {
            LoginNavigator.setWindowAlpha(this, 1f)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * The three confirm helpers only show a DeleteWarnDialog whose delete action calls the
     * matching delete function. That function does the network check, the server call and the
     * local cleanup.
     */
    private fun confirmDeleteBookSet(b: BookSet) {
        val c = DeleteWarnDialog(this)
        c.setDeleteAction(listener = View.OnClickListener {
            deleteBookSet(b)
        })
        c.show()
    }

    private fun confirmDeleteBook(b: Book) {
        val c = DeleteWarnDialog(this)
        c.setDeleteAction(listener = View.OnClickListener {
            deleteBook(b)
        })
        c.show()
    }

    private fun confirmDeleteProject(b: Project) {
        val c = DeleteWarnDialog(this)
        c.setDeleteAction(listener = View.OnClickListener {
            deleteProject(b)
        })
        c.show()
    }

    /**
     * The positive button dismisses the dialog and then finishes the project. The negative button
     * has no listener, so it only closes the dialog.
     */
    private fun confirmFinishProject(b: Project) {
        AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("项目终止后，将不能再添加新的记录，确定终止吗？")
                .setPositiveButton("终止") { di, _ ->
                    di.dismiss()
                    finishProject(b)
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * The rating prompt shows only when all of these hold: SP_KEY_HAS_GOOD_PRAISE is false, fewer
     * than 3 postponements are stored, more than 7 days have passed since the stored postpone
     * date (before any postponement, the sign-up day), and the account is at least 3 days old.
     */
    private fun showGoodPraiseDialog() {
        // Reads the saved prompt state. The postpone count and last postpone date are written by
        // PraiseNextClickListener.
        val hasShowedGoodPraise = SPStaticUtils.getBoolean("SP_KEY_HAS_GOOD_PRAISE")
        val praiseNextShowTime = SPStaticUtils.getInt("SP_KEY_DIALOG_SHOW_TIME")
        var praiseNextShowLastDateStr = SPStaticUtils.getString("SP_KEY_DIALOG_SHOW_LAST_DATE")
        // With no saved postpone date, the first ten characters of addTime are used as the base
        // date that parseDate reads.
        if (praiseNextShowLastDateStr.isEmpty()) {
            praiseNextShowLastDateStr = BkApp.currUser.addTime.substring(0, 10)
        }
        val regDate = DateUtils.parseTime(BkApp.currUser.addTime)
        val todayDate = DateUtils.getTodayStartDate()

        // Example: a count of 2, a base date for which daysBetween gives 8, and an account for
        // which it gives 30 show the dialog. A count of 3 never does.
        if (!hasShowedGoodPraise && praiseNextShowTime < 3) {
            val lastDate = DateUtils.parseDate(praiseNextShowLastDateStr)
            if (DateUtils.daysBetween(lastDate, todayDate) > 7
                    && DateUtils.daysBetween(regDate, todayDate) >= 3) {
                val b = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_good_praise, cancelable = false)
                goodPraiseDialog = b
                // Both rating and complain open the same store action and set the flag, so either
                // choice ends the prompt for good.
                b.findViewById<View>(R.id.good_prise).setOnClickListener {
                    LoginNavigator.openGoodPraise(this)
                    SPStaticUtils.put("SP_KEY_HAS_GOOD_PRAISE", true)
                    b.dismiss()
                }
                b.findViewById<View>(R.id.complain).setOnClickListener {
                    LoginNavigator.openGoodPraise(this)
                    SPStaticUtils.put("SP_KEY_HAS_GOOD_PRAISE", true)
                    b.dismiss()
                }
                // "Next" dismisses the dialog and stores count + 1 with today's date, which
                // postpones the prompt by more than 7 days.
                b.findViewById<View>(R.id.next)
                        .setOnClickListener(PraiseNextClickListener(b, praiseNextShowTime, todayDate))
                b.show()
            }
        }
    }

    /**
     * Same wiring pattern as showBookOptions. The finish row is hidden for projects whose
     * projectState is already 1.
     */
    private fun showProjectOptions(b: Project) {
        val c = LoginNavigator.createDialog(this, layoutId = R.layout.dialog_project_edit)
        if (b.projectState == 1) {
            c.findViewById<TextView>(R.id.finish_project)?.visibility = View.GONE
        } else {
            c.findViewById<TextView>(R.id.finish_project)?.visibility = View.VISIBLE
        }
        if (c.findViewById<TextView>(R.id.select_project) != null) {
            c.findViewById<TextView>(R.id.select_project).setOnClickListener {
                val user = BkApp.currUser.userExtra
                val currProjectId = user.currProjectId
                // Choosing the project already in use only closes the drawer. Anything else goes
                // through switchToProject.
                if (user.currType == UserExtra.CURR_TYPE_PROJECT && TextUtils.equals(currProjectId, b.projectId)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                } else {
                    switchToProject(b)
                }
                c.dismiss()
            }
        }
        if (c.findViewById<TextView>(R.id.modify_project) != null) {
            c.findViewById<TextView>(R.id.modify_project)
                    .setOnClickListener(View.OnClickListener {
                        if (BkApp.currUser.userIsVisitor()) {
                            LoginNavigator.toLogin(this)
                            return@OnClickListener
                        }
                        startActivity(ProjectActivity.createEditIntent(b))
                        c.dismiss()
                    })
        }
        if (c.findViewById<TextView>(R.id.delete_project) != null) {
            c.findViewById<TextView>(R.id.delete_project)
                    .setOnClickListener(View.OnClickListener {
                        if (BkApp.currUser.userIsVisitor()) {
                            LoginNavigator.toLogin(this)
                            return@OnClickListener
                        }
                        val user = BkApp.currUser.userExtra
                        // The project in use cannot be deleted, but only when the current type is
                        // project.
                        if (user.currType == UserExtra.CURR_TYPE_PROJECT && user.currProjectId == b.projectId) {
                            showToast("项目正在使用中，不可删除")
                            return@OnClickListener
                        }
                        confirmDeleteProject(b)
                        c.dismiss()
                    })
        }
        // Finishing follows the same visitor and in-use checks as deleting, and then asks for
        // confirmation.
        c.findViewById<TextView>(R.id.finish_project).setOnClickListener(View.OnClickListener {
            if (BkApp.currUser.userIsVisitor()) {
                LoginNavigator.toLogin(this)
                return@OnClickListener
            }
            val user = BkApp.currUser.userExtra
            if (user.currType == UserExtra.CURR_TYPE_PROJECT && user.currProjectId == b.projectId) {
                showToast("项目正在使用中，不可终止")
                return@OnClickListener
            }
            confirmFinishProject(b)
            c.dismiss()
        })
        c.show()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun switchToBook(b: Book) {
        val user = BkApp.currUser.userExtra
        val prevType = user.currType
        val prevBookId = user.currBookId
        user.currType = UserExtra.CURR_TYPE_BOOK
        user.currBookId = b.bookId
        // Visitors only update the local userExtra table. No network check and no server call are
        // made.
        if (BkApp.currUser.userIsVisitor()) {
            val source = BkDb.instance.userExtraDao().updateUserExtra(user)
            source.applyWorkerThreadSingle()
                    .subscribe(Consumer<Boolean> { result ->
                        if (result) {
                            // The book is selected here and again by this activity's own
                            // BookEvent2 handler. The event goes out 200 ms after the drawer
                            // close is requested.
                            bookAdapter.selectBook(b)
                            projectAdapter.clearSelection()
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                            findViewById<DrawerLayout>(R.id.drawer_layout)
                                    .postDelayed({ BkApp.eventBus.post(BookEvent2(b)) }, 200)
                        }
                    }, Consumer { e ->
                        showToast("切换账本失败")
                        LogUtils.e("updateCurrSelBook failed->", e)
                    })
        } else {
            // Logged-in users need a connection. The server must accept the change before the
            // adapters show the new selection.
            if (NetworkUtils.isConnected()) {
                BkApp.apiService.updateUserExtra(user)
                        .map(Function {
                            // Only an OK result that carries data saves the server's userExtra
                            // locally and yields an event. A failed result shows its description,
                            // and both other cases yield an empty Optional.
                            if (it.isResultOk()) {
                                if (it.data != null) {
                                    BkDb.instance.userExtraDao().update(it.data!!)
                                    Optional.of(BookEvent2(b))
                                } else {
                                    Optional.empty<BookEvent2>()
                                }
                            } else {
                                showToast(it.desc)
                                Optional.empty<BookEvent2>()
                            }
                        })
                        .applyWorkerThreadSingle()
                        .subscribe(Consumer {
                            val event = it.orNull()
                            // An empty result puts the previous type and book id back into the
                            // in-memory userExtra, so the drawer and the saved state stay on the
                            // old book.
                            if (event == null) {
                                user.currType = prevType
                                user.currBookId = prevBookId
                                return@Consumer
                            }
                            // On success the same steps run as on the visitor path: select in the
                            // adapters, close the drawer, post BookEvent2 after 200 ms.
                            bookAdapter.selectBook(b)
                            projectAdapter.clearSelection()
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                            findViewById<DrawerLayout>(R.id.drawer_layout)
                                    .postDelayed({ BkApp.eventBus.post(BookEvent2(b)) }, 200)
                        }, Consumer { e ->
                            showToast("切换账本失败")
                            LogUtils.e("updateCurrSelBook failed->", e)
                        })
            } else {
                showToast("请检查网络连接")
            }
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun switchToBookSet(b: BookSet) {
        // Choosing the current book set does nothing, with no network check and no request.
        if (BkApp.currUser.userExtra.currBookSetId == b.bookSetId) {
            return
        }
        if (NetworkUtils.isConnected()) {
            // Snapshot of the current set, book and type, written back in the subscriber when the
            // switch yields nothing.
            val prevUser = BkApp.currUser.userExtra
            val prevBookSetId = prevUser.currBookSetId
            val prevBookId = prevUser.currBookId
            val prevType = prevUser.currType
            BkDb.instance.bookDao().queryAllBookInBookSet(BkApp.currGroupId, b.bookSetId)
                    .map(Function {
                        val user = BkApp.currUser.userExtra
                        user.currBookSetId = b.bookSetId
                        // The first book of the target set becomes the current book, and the type
                        // becomes book. For example, a set holding [A, B] makes A current.
                        user.currBookId = it[0].bookId
                        user.currType = UserExtra.CURR_TYPE_BOOK
                        // blockingGet waits inside the map for the server's reply, so the whole
                        // switch is one chain that emits once.
                        val result = BkApp.apiService.updateUserExtra(user).blockingGet()
                        if (result.isResultOk()) {
                            if (result.data != null) {
                                // Unlike switchToBook, this stores the local user object, not
                                // result.data.
                                BkDb.instance.userExtraDao().update(user)
                                // BookEvent2 is posted here, before the subscriber runs. The
                                // activity's own handler then selects that book and clears the
                                // project selection.
                                BkApp.eventBus.post(BookEvent2(it[0]))
                                Optional.of(b)
                            } else {
                                Optional.empty<BookSet>()
                            }
                        } else {
                            showToast(result.desc)
                            Optional.empty<BookSet>()
                        }
                    })
                    .applyWorkerThreadSingle()
                    .subscribe(Consumer {
                        if (!it.isPresent) {
                            prevUser.currBookSetId = prevBookSetId
                            prevUser.currBookId = prevBookId
                            prevUser.currType = prevType
                            return@Consumer
                        }
                        // Refreshes the popup list and the set label, then reloads books and
                        // projects, which both read the currBookSetId just changed.
                        bookSetListAdapter.notifyDataSetChanged()
                        val bookSet = findViewById<TextView>(R.id.book_set)
                        bookSet.text = b.name
                        loadBookData()
                        loadProjectData()
                    }, Consumer { e ->
                        showToast("切换账套失败")
                        LogUtils.e("updateCurrSelBookSet failed->", e)
                    })

        } else {
            showToast("请检查网络连接")
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun switchToProject(b: Project) {
        val user = BkApp.currUser.userExtra
        val prevType = user.currType
        val prevProjectId = user.currProjectId
        user.currType = UserExtra.CURR_TYPE_PROJECT
        user.currProjectId = b.projectId
        if (BkApp.currUser.userIsVisitor()) {
            val source = BkDb.instance.userExtraDao().updateUserExtra(user)
            source.applyWorkerThreadSingle()
                    .subscribe(Consumer {
                        if (it) {
                            // The project is selected and the book selection cleared. The drawer
                            // closes, and ProjectEvent goes out after 200 ms and repeats this
                            // selection through the event handler.
                            projectAdapter.selectProject(b)
                            bookAdapter.clearSelection()
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                            findViewById<DrawerLayout>(R.id.drawer_layout)
                                    .postDelayed({ BkApp.eventBus.post(ProjectEvent(b)) }, 200)
                        }
                    }, Consumer { e ->
                        showToast("切换项目失败")
                        LogUtils.e("updateCurrSelProject failed->", e)
                    })
        } else {
            if (NetworkUtils.isConnected()) {
                BkApp.apiService.updateUserExtra(user)
                        .map(Function {
                            if (it.isResultOk()) {
                                if (it.data != null) {
                                    BkDb.instance.userExtraDao().update(it.data!!)
                                    Optional.of(ProjectEvent(b))
                                } else {
                                    Optional.empty<ProjectEvent>()
                                }
                            } else {
                                showToast(it.desc)
                                Optional.empty<ProjectEvent>()
                            }
                        })
                        .applyWorkerThreadSingle()
                        .subscribe(Consumer {
                            val event = it.orNull()
                            if (event == null) {
                                user.currType = prevType
                                user.currProjectId = prevProjectId
                                return@Consumer
                            }
                            projectAdapter.selectProject(b)
                            bookAdapter.clearSelection()
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                            findViewById<DrawerLayout>(R.id.drawer_layout)
                                    .postDelayed({ BkApp.eventBus.post(ProjectEvent(b)) }, 200)
                        }, Consumer {
                            showToast("切换项目失败")
                            LogUtils.e("updateCurrSelProject failed->", it)
                        })
            } else {
                showToast("请检查网络连接")
            }
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun subscribeToEvents() {
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe(Consumer<Any> {
                    if (it is BookEvent) {
                        // A BookEvent without a book is dropped. Type 0 adds, 1 updates, and any
                        // other value removes. deleteBook posts 2.
                        val book = it.book ?: return@Consumer
                        when (it.type) {
                            0 -> bookAdapter.addBook(book)
                            1 -> bookAdapter.updateBook(book)
                            else -> bookAdapter.removeBook(book)
                        }
                    } else if (it is BookSetEvent) {
                        // Any BookSetEvent, whatever its content, reloads the set list and the set
                        // label.
                        loadBookSetData()
                    } else if (it is ProjectSyncEvent) {
                        // A null project returns before the when, so even index 3 does nothing
                        // then. Index 3, posted by finishProject, reloads the list. Index 2,
                        // posted by deleteProject, falls to the removal branch.
                        val project = it.project ?: return@Consumer
                        when (it.index) {
                            0 -> projectAdapter.addProject(project)
                            1 -> projectAdapter.updateProject(project)
                            3 -> loadProjectData()
                            else -> projectAdapter.removeProject(project)
                        }
                    } else if (it is RefreshBookEvent) {
                        loadBookData()
                    } else if (it is RefreshProjectEvent) {
                        loadProjectData()
                    } else if (it is RefreshBookSetEvent) {
                        loadBookSetData()
                    } else if (it is SyncDataEvent) {
                        val syncState = it.syncState
                        // Only syncState 1 reloads book sets, books and projects. Other states are
                        // ignored.
                        if (syncState == 1) {
                            loadBookSetData()
                            loadBookData()
                            loadProjectData()
                        }
                    } else if (it is BookEvent2) {
                        // Handles events posted by switchToBook and switchToBookSet, making the
                        // book and project selections mutually exclusive.
                        bookAdapter.selectBook(it.book)
                        projectAdapter.clearSelection()
                    } else if (it is ProjectEvent) {
                        projectAdapter.selectProject(it.project)
                        bookAdapter.clearSelection()
                    } else if (it is TradeEvent) {
                        // Every TradeEvent checks again whether the rating prompt is due, unless
                        // it is already showing.
                        if (goodPraiseDialog?.isShowing != true) {
                            showGoodPraiseDialog()
                        }
                    }
                })
    }


    private fun addBook() {
        // Visitors go to login. Anyone else opens the add-book screen with no count limit.
        if (BkApp.currUser.userIsVisitor()) {
            LoginNavigator.toLogin(this)
            return
        }
        startActivity(BookActivity.newAddIntent())
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun addBookSet() {
        if (BkApp.currUser.userIsVisitor()) {
            LoginNavigator.toLogin(this)
            return
        }
        if (BkApp.currUser.isUserVip()) {
            startActivity(BookSetActivity.createAddIntent())
            return
        }
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
                .applyWorkerThreadSingle()
                .subscribe(Consumer {
                    if (it.size >= 3) {
                        LoginNavigator.showVipTip(this, "普通用户最多可以添加3个账套，开通会员可以添加任意多个账套")
                    } else {
                        startActivity(BookSetActivity.createAddIntent())
                    }
                }, Consumer { e ->
                    showToast("读取数据失败")
                    LogUtils.e("queryAllBookSet failed->" + e)
                })

    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun addProject() {
        if (BkApp.currUser.userIsVisitor()) {
            LoginNavigator.toLogin(this)
            return
        }
        if (BkApp.currUser.isUserVip()) {
            startActivity(ProjectActivity.createAddIntent())
            return
        }
        BkDb.instance.projectDao()
                .getProjectsInBookSet(BkApp.currGroupId,
                        BkApp.currUser.userExtra.currBookSetId)
                .applyWorkerThreadSingle()
                .subscribe(Consumer {
                    if (it.size >= 5) {
                        LoginNavigator.showVipTip(this, "普通用户一个账套下最多可以添加5个项目，开通会员一个账套下可以添加任意多个项目")
                    } else {
                        startActivity(ProjectActivity.createAddIntent())
                    }
                }, Consumer { e ->
                    showToast("读取数据失败")
                    LogUtils.e("checkAndAddProject failed->" + e)
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun deleteBook(b: Book) {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("账本删除中，请稍后...")
        BkDb.instance.bookDao().queryAllBookInBookSet(BkApp.currGroupId, b.bookSetId)
                .map(Function {
                    // The last book of its book set cannot be deleted. For example, a set holding
                    // one book gives a toast and an empty result.
                    if (it.size == 1) {
                        showToast("至少保留一个账本哦")
                        Optional.empty<Book>()
                    } else {
                        // execute() runs the request synchronously inside the map step.
                        val response = BkApp.apiService.deleteBook(b).execute()
                        if (response.isSuccessful) {
                            // The response body is written to a file through FileUtil and parsed
                            // from that file with objectMapper into a BookDeleteResult.
                            val file = FileUtil.saveBytesToFile(
                                    response.body()!!.bytes(),
                                    "deleteBook")
                            val deleteResult = BkApp
                                    .objectMapper
                                    .readValue(file, BookDeleteResult::class.java)
                            // The parsed result is applied to the local book table before the
                            // deleted book is emitted.
                            BkDb.instance.bookDao().deleteBook(deleteResult)
                            Optional.ofNullable(deleteResult.book)
                        } else {
                            Optional.empty<Book>()
                        }
                    }
                }).applyWorkerThreadSingle().subscribe(Consumer {
                    if (it.isPresent) {
                        showToast("删除成功")
                        // Type 2 sends the event to the removal branch of the BookEvent handler,
                        // which drops the book from the adapter.
                        BkApp.eventBus.post(BookEvent(it.get(), 2))
                    }
                    dismissProgressDialog()
                }, Consumer { e ->
                    showToast("删除失败")
                    LogUtils.e("deleteBook failed->", e)
                    dismissProgressDialog()
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun deleteBookSet(b: BookSet) {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("账套删除中，请稍后...")
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
                .map(Function {
                    if (it.size == 1) {
                        showToast("至少保留一个账套哦")
                        Optional.empty<BookSet>()
                    } else {
                        val response = BkApp.apiService.deleteBookSet(b).execute()
                        if (response.isSuccessful) {
                            val file = FileUtil.saveBytesToFile(
                                    response.body()!!.bytes(),
                                    "deleteBookSet")
                            val deleteResult = BkApp
                                    .objectMapper
                                    .readValue(file, BookSetDeleteResult::class.java)
                            BkDb.instance.bookSetDao().deleteBookSet(deleteResult)
                            Optional.of(deleteResult.bookSet)
                        } else {
                            Optional.empty<BookSet>()
                        }
                    }
                }).applyWorkerThreadSingle().subscribe(Consumer {
                    dismissProgressDialog()
                    if (it.isPresent) {
                        showToast("删除成功")
                        // The BookSetEvent makes the event handler reload the set list.
                        BkApp.eventBus.post(BookSetEvent(it.get(), 2))
                    }
                }, Consumer { e ->
                    dismissProgressDialog()
                    showToast("删除失败")
                    LogUtils.e("deleteBookSet failed->", e)
                })
    }

    /**
     * Unlike the other deletes, the server call and local cleanup live in ProjectDeleteSource, and
     * the subscription is bound through bindAutoDispose.
     */
    private fun deleteProject(project: Project) {
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("项目删除中，请稍后...")
        Single.create(ProjectDeleteSource(project))
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    dismissProgressDialog()
                    if (it.isPresent) {
                        showToast("项目删除成功")
                        // Index 2 lands in the removal branch of the ProjectSyncEvent handler.
                        BkApp.eventBus.post(ProjectSyncEvent(it.get(), 2))
                    }
                }, Consumer { e ->
                    dismissProgressDialog()
                    showToast("项目删除失败")
                    LogUtils.e("deleteProject failed->", e)
                })
    }

    /**
     * No connection check is done here. A failed request comes back through the error consumer,
     * which restores the state.
     */
    private fun finishProject(project: Project) {
        showDialog()
        val oldState = project.projectState
        // The passed project is marked finished before the request, which sends this same object.
        // oldState restores it on an empty result or an error.
        project.projectState = 1
        BkApp.apiService.updateProject(project)
                .map(Function {
                    if (it.isResultOk()) {
                        BkDb.instance
                                .projectDao()
                                .addModifyProject(it.data?.project, true)
                        Optional.of(it.data?.project)
                    } else {
                        showToast(it.desc)
                        Optional.empty<Project>()
                    }
                })
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    dismissProgressDialog()
                    if (it.isPresent) {
                        showToast("终止项目成功")
                        BkApp.eventBus
                                .post(ProjectSyncEvent(it.get(), 3))
                    } else {
                        project.projectState = oldState
                    }
                }, Consumer {
                    dismissProgressDialog()
                    project.projectState = oldState
                    showToast("终止项目失败")
                    LogUtils.e("finishProject failed->", it)
                })
    }

    private fun loadStartConfig() {
        // Copies five start-config values into shared preferences on an OK result. A failed
        // request is only logged, through the shared StartConfigErrorHandler.
        BkApp.apiService.getConfig()
                .applyWorkerThreadSingle()
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    if (it.isResultOk()) {
                        SPStaticUtils.put("SP_KEY_GDT_APP_ID", it.data?.gdtAppId)
                        SPStaticUtils.put("SP_KEY_SPLASH_AD_ID", it.data?.splashPosId)
                        SPStaticUtils.put("SP_KEY_QQ_GROUP_KEY", it.data?.qqGroupKey)
                        SPStaticUtils.put("SP_KEY_QQ_GROUP", it.data?.qqGroup)
                        SPStaticUtils.put("SP_KEY_WEIXIN", it.data?.weiXin)
                    } else {
                        showToast(it.desc)
                    }
                }, StartConfigErrorHandler.instance)
    }

    /**
     * Items can be reordered by drag, swipe is disabled, and a tap opens the book options.
     */
    private fun initBookList() {
        val bookList = findViewById<RecyclerView>(R.id.book_list)
        bookList.layoutManager = LinearLayoutManager(this)
        bookAdapter = BookAdapter(R.layout.view_book_list_item_new)
        bookList.adapter = bookAdapter
        bookList.isNestedScrollingEnabled = false
        val callback = ItemDragAndSwipeCallback(bookAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(bookList)
        bookAdapter.enableDragItem(touchHelper)
        bookAdapter.disableSwipeItem()
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            if (book != null) {
                showBookOptions(book)
            }
        }
        // Also sets halfScreenWidth, the transparent status bar and touchSlop, which
        // dispatchTouchEvent needs. They stay 0 until this runs from initMainPager.
        halfScreenWidth = ScreenUtils.getScreenWidth() / 2
        setTransparentStatusBar(this)
        touchSlop = ViewConfiguration.get(this).scaledTouchSlop
    }

    /**
     * Same setup as initBookList for projects: drag enabled, swipe disabled, and a tap opens the
     * project options.
     */
    private fun initProjectList() {
        val projectList = findViewById<RecyclerView>(R.id.project_list)
        projectList.layoutManager = LinearLayoutManager(this)
        projectAdapter = ProjectAdapter(R.layout.view_project_list_item_new)
        projectList.adapter = projectAdapter
        projectList.isNestedScrollingEnabled = false
        val callback = ItemDragAndSwipeCallback(projectAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(projectList)
        projectAdapter.enableDragItem(touchHelper)
        projectAdapter.disableSwipeItem()
        projectAdapter.setOnItemClickListener { _, _, position ->
            val project = projectAdapter.getItem(position)
            if (project != null) {
                showProjectOptions(project)
            }
        }
    }

    /**
     * Sets up the pager, drawer and toolbar, creates both list adapters and registers the click
     * targets. onCreate relies on this running before any data load.
     */
    private fun initMainPager() {
        val pagerAdapter = MainPagerAdapter(supportFragmentManager)
        val pager: ViewPager = findViewById(R.id.main_pager)
        pager.adapter = pagerAdapter
        findViewById<NoScrollViewPager>(R.id.main_pager).addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTabs(position)
                // Inside this branch position is 0, so the lock-mode expression always gives
                // LOCK_MODE_UNDEFINED and drawer swipes are allowed again. Every other page locks
                // the drawer closed.
                if (position == 0) {
                    setTransparentStatusBar(this@MainActivity)
                    findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(if (position != 0)
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNDEFINED)
                } else {
                    setToolbarColor()
                    com.jaeger.library.StatusBarUtil.setLightMode(this@MainActivity)
                    findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }
                (pagerAdapter.getItem(position) as LazyFragment).setUserVisibleHint(true)
            }
        })
        // Keeps up to two pages on each side of the current one alive.
        findViewById<NoScrollViewPager>(R.id.main_pager).offscreenPageLimit = 2
        updateTabs(0)
        setTransparentStatusBar(this)
        // The first page gets no onPageSelected at setup, so it is marked visible in a posted
        // runnable that runs after the pager's pending work.
        findViewById<NoScrollViewPager>(R.id.main_pager).post(FirstPageVisibilityRunnable(pagerAdapter))

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(EmptyDrawerListener())
        findViewById<RelativeLayout>(R.id.toolbar)
                .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        // Creates bookAdapter and projectAdapter, which the loads in onCreate and the event
        // handler use.
        initBookList()
        initProjectList()

        findViewById<LinearLayout>(R.id.book_set_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.add).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_book_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_fund_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_analysis_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_mine_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.book_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.project_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.add_book).setOnClickListener(this)
        findViewById<ImageView>(R.id.all_project_list).setOnClickListener(this)
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadBookData() {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        BkDb.instance.bookDao().queryAllBookInBookSet(BkApp.currGroupId, bookSetId)
                .applyWorkerThreadSingle()
                .subscribe(Consumer {
                    bookAdapter.setBooks(it, false)
                }, Consumer { e ->
                    showToast("读取账本失败")
                    LogUtils.e("loadBookData failed->", e)
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadBookSetData() {
        BkDb.instance.bookSetDao().queryAllBookSet(BkApp.currGroupId)
                .applyWorkerThreadSingle()
                .subscribe(Consumer {
                    bookSets.clear()
                    bookSets.addAll(it)
                    val bookSetId = BkApp.currUser.userExtra.currBookSetId
                    // Sets the toolbar label to the name of the set whose id matches the current
                    // one. With no match the label keeps its old text.
                    for (bookSet in bookSets) {
                        if (TextUtils.equals(bookSetId, bookSet.bookSetId)) {
                            val bookSetTxt: TextView = findViewById(R.id.book_set)
                            bookSetTxt.text = bookSet.name
                            break
                        }
                    }
                }, Consumer { e ->
                    showToast("读取账套失败")
                    LogUtils.e("loadBookData failed->", e)
                })
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadProjectData() {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        BkDb.instance.projectDao()
                .getProjectsWithStatusInBookSet(BkApp.currGroupId,
                        bookSetId,
                        0)
                .applyWorkerThreadSingle()
                .subscribe(Consumer {
                    projectAdapter.setProjects(it, false)
                }, Consumer { e ->
                    showToast("读取失败")
                    LogUtils.e("loadProjectData failed->", e)
                })
    }

    /**
     * Resets the book, analysis and mine icons to normal and then highlights one. A position
     * outside 0 to 2 leaves them all normal and all texts in the normal color.
     */
    private fun updateTabs(position: Int) {
        val bookTabIcon = findViewById<ImageView>(R.id.tab_icon_book)
        val fundTabIcon = findViewById<ImageView>(R.id.tab_icon_fund)
        val analysisTabIcon = findViewById<ImageView>(R.id.tab_icon_analysis)
        val mineTabIcon = findViewById<ImageView>(R.id.tab_icon_mine)
        val bookTab = findViewById<TextView>(R.id.tab_text_book)
        val fundTab = findViewById<TextView>(R.id.tab_text_fund)
        val analysisTab = findViewById<TextView>(R.id.tab_text_analysis)
        val mineTab = findViewById<TextView>(R.id.tab_text_mine)

        bookTabIcon.setImageResource(R.drawable.main_tab_book_nor)
        analysisTabIcon.setImageResource(R.drawable.main_tab_analysis_nor)
        mineTabIcon.setImageResource(R.drawable.main_tab_mine_nor)

        if (position == 0) {
            bookTabIcon.setImageResource(R.drawable.main_tab_book_sel)
        } else if (position == 1) {
            analysisTabIcon.setImageResource(R.drawable.main_tab_analysis_sel)
        } else if (position == 2) {
            mineTabIcon.setImageResource(R.drawable.main_tab_mine_sel)
        }
        bookTab.setTextColor(ContextCompat.getColor(this,
                if (position == 0) R.color.color_home_tab_active else R.color.color_home_tab_normal))
        analysisTab.setTextColor(ContextCompat.getColor(this,
                if (position == 1) R.color.color_home_tab_active else R.color.color_home_tab_normal))
        mineTab.setTextColor(ContextCompat.getColor(this,
                if (position == 2) R.color.color_home_tab_active else R.color.color_home_tab_normal))
    }

    /**
     * Touches are handled specially only on page 0. Every other page gets normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentItem = findViewById<NoScrollViewPager>(R.id.main_pager).currentItem
        if (currentItem != 0) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                swipeLeft = false
                swipeRight = false
                dragStarted = false
                // Each new gesture clears the flags and arms the drawer opening once more.
                drawerEdgeArmed = true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = ev.x - touchDownX  // 偏移量
                val deltaY = ev.y - touchDownY  // 偏移量
                // A move that is mostly vertical and longer than 2 px moves the origin to the
                // current point and passes through, so scrolling works. The drawer stays armed.
                if (abs(deltaY) > abs(deltaX) && abs(deltaY) > 2) {
                    // 竖向移动
                    touchDownX = ev.x
                    touchDownY = ev.y
                    swipeLeft = false
                    swipeRight = false
                    dragStarted = false
                    return super.dispatchTouchEvent(ev)
                }
                // Example with touchSlop 16 and a down at x = 100. At x = 130, deltaX is 30, so
                // swipeRight and dragStarted are both true. At x = 110, only dragStarted is true.
                // At x = 80, only swipeLeft is true.
                swipeLeft = deltaX < 0 && abs(deltaX) > touchSlop
                swipeRight = deltaX > touchSlop
                dragStarted = deltaX > 2
                // A rightward swipe in the left half opens the drawer once per gesture. Returning
                // false without calling super keeps the move from reaching the views.
                if (swipeRight && ev.x < halfScreenWidth) {
                    if (drawerEdgeArmed) {
                        drawerEdgeArmed = false
                        if (!findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                        }
                    }
                    return false
                } else if (dragStarted) {
                    return false
                } else if (swipeLeft) {
                    return super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                touchDownX = ev.x
                touchDownY = ev.y
                // If the gesture moved right, the ACTION_UP is swallowed so no click fires on
                // release.
                if (swipeRight || dragStarted) {
                    return false
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * An open drawer is closed first. Otherwise two presses within 1500 ms exit: a press at 0 ms
     * shows the hint, and one at 1000 ms calls super.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastBackPressTime < 1500) {
                super.onBackPressed()
            } else {
                showToast("再按一次退出")
                lastBackPressTime = currentTime
            }
        }
    }

    override fun onClick(v: View) {
        // Tabs switch pages without animation. onPageSelected then updates the tabs, status bar
        // and drawer lock.
        when (v.id) {
            R.id.book_set_layout -> showBookSetPopup(v)
            R.id.add -> showAddMenu(v)
            R.id.tab_book_layout -> findViewById<NoScrollViewPager>(R.id.main_pager).setCurrentItem(0,
                        false)
            R.id.tab_analysis_layout -> findViewById<NoScrollViewPager>(R.id.main_pager).setCurrentItem(1,
                        false)
            R.id.tab_mine_layout -> findViewById<NoScrollViewPager>(R.id.main_pager).setCurrentItem(2,
                        false)
            R.id.visitor_login -> startActivity(Intent(this, LoginByWX::class.java))
            R.id.add_book_set -> addBookSet()
            R.id.add_book -> addBook()
            R.id.all_project_list -> {
                startActivity(Intent(this, ProjectListActivity::class.java))
                // The project list activity is started first, and the drawer closes 500 ms later.
                findViewById<DrawerLayout>(R.id.drawer_layout).postDelayed({ findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers() }, 500)
            }
        }
    }

    /**
     * The order matters: the layout must be set before initMainPager looks up views, and the
     * adapters it creates must exist before the three loads and before event handling starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initMainPager()
        loadBookSetData()
        loadBookData()
        loadProjectData()
        loadStartConfig()
        subscribeToEvents()
    }

    /**
     * Opens the start drawer that holds the book and project lists.
     */
    fun openNavDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }
}
