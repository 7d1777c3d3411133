/*
 * Shows one child screen at a time inside R.id.fragment_layout: a TradeListFragment for a book or
 * a ProjectFragment for a project. lazyLoad picks the starting screen from the user's current type
 * and stored id, loading the book or project from the database. After that, BookEvent2 and
 * ProjectEvent bus events switch screens. getOrCreateFragment keeps at most one fragment of each
 * kind in fragmentCache and sets isFragmentCached, which switchFragment reads right after that
 * call to choose between show and add. All transactions go through the child fragment manager
 * captured in onActivityCreated.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.BookEvent2
import com.belnerel.bk.bus.ProjectEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.page.BaseFragment
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.util.applyWorkerThreadSingle
import com.shengyi.bk.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class MainFragment : LazyFragment() {

    /**
     * Set by getOrCreateFragment on every successful call and read straight afterwards in
     * switchFragment, so it describes only the most recent lookup.
     */
    private var isFragmentCached = false

    /**
     * Null until onActivityCreated. Before then the safe calls skip every transaction in
     * switchFragment, though currentFragment is still updated.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Keyed by "BOOK" and "PROJECT", and entries are never removed.
     */
    private val fragmentCache = HashMap<String, BaseFragment>()
    private var currentFragment: Fragment? = null
    private var busDisposable: Disposable? = null

    companion object {
        /**
         * On API 21 and later, makes the status bar transparent and lets the layout extend under
         * it. On older versions, or with a null activity, nothing changes.
         */
        fun setTransparentStatusBar(activity: Activity?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity?.window?.statusBarColor = Color.TRANSPARENT
                activity?.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    // fragmentType: 0 = book, 1 = project
    private fun switchFragment(book: Book?, project: Project?, fragmentType: Int) {
        // When a screen is already shown, the old one is hidden in its own transaction, and the
        // new one is then shown if it was cached or added if it was just created. Requesting the
        // same cached fragment again hides it and then shows it.
        when {
            currentFragment != null -> {
                fragmentManager?.beginTransaction()
                    ?.hide(currentFragment!!)
                    ?.commitAllowingStateLoss()
                currentFragment = getOrCreateFragment(book, project, fragmentType)
                if (isFragmentCached) {
                    fragmentManager?.beginTransaction()
                        ?.show(currentFragment!!)
                        ?.commitAllowingStateLoss()
                } else {
                    fragmentManager?.beginTransaction()
                        ?.add(R.id.fragment_layout, currentFragment!!)
                        ?.commitAllowingStateLoss()
                }
            }
            else -> {
                currentFragment = getOrCreateFragment(book, project, fragmentType)
                // replace: after a re-creation the restored child is in the layout already.
                fragmentManager?.beginTransaction()
                    ?.replace(R.id.fragment_layout, currentFragment!!)
                    ?.commitAllowingStateLoss()
            }
        }
    }

    private fun getOrCreateFragment(book: Book?, project: Project?, fragmentType: Int): BaseFragment {
        // An unknown type throws before the cache is read.
        var fragment = when (fragmentType) {
            0 -> fragmentCache["BOOK"]
            1 -> fragmentCache["PROJECT"]
            else -> throw RuntimeException("unKnown fragmentType")
        }
        // A cached fragment is returned as it is. The book or project passed in only goes into the
        // arguments of a fragment created here, so later switches to the same kind do not carry
        // the new object.
        if (fragment != null) {
            isFragmentCached = true
            return fragment
        }

        isFragmentCached = false
        when (fragmentType) {
            0 -> {
                fragment = TradeListFragment()
                fragment.arguments = Bundle().apply {
                    putParcelable("BOOK", book)
                }
                fragmentCache["BOOK"] = fragment
            }
            1 -> {
                fragment = ProjectFragment()
                fragment.arguments = Bundle().apply {
                    putParcelable("PROJECT", project)
                }
                fragmentCache["PROJECT"] = fragment
            }
            else -> throw RuntimeException("unKnown fragmentType")
        }
        return fragment
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun afterViewCreated() {
        // Disposing first keeps a single bus subscription per view.
        busDisposable?.dispose()
        busDisposable = BkApp.eventBus.observe()
            .subscribe { event ->
                if (event is BookEvent2) {
                    switchFragment(event.book, null, 0)
                }
                if (event is ProjectEvent) {
                    switchFragment(null, event.project, 1)
                }
            }
    }

    override fun lazyLoad() {
        loadCurrentType()
    }

    // currType: 1 = book, 2 = project
    private fun loadCurrentType() {
        setTransparentStatusBar(activity)
        // Any other type value loads nothing.
        when (BkApp.currUser.userExtra.currType) {
            1 -> {
                loadBookData()
            }
            2 -> {
                loadProjectData()
            }
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadBookData() {
        // An empty or null stored id falls back to the first book of the current group, and an
        // empty book list shows nothing.
        val currBookId = BkApp.currUser.userExtra.currBookId
        val bookDao = BkDb.instance.bookDao()
        when {
            TextUtils.isEmpty(currBookId) -> {
                bookDao.queryAllBook(BkApp.currGroupId)
                    .applyWorkerThreadSingle()
                    .subscribe({
                        if (it.isNotEmpty()) switchFragment(it[0], null, 0)
                    }, BookListErrorHandler)
            }
            else -> {
                bookDao.queryForBookId(currBookId)
                    .applyWorkerThreadSingle()
                    .subscribe({
                        switchFragment(it, null, 0)
                    }, BookErrorHandler)
            }
        }
    }

    /**
     * All four error handlers behave the same way: a short toast and a log entry.
     */
    private object BookErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadData failed->", error)
        }
    }

    private object BookListErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadData failed->", error)
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun loadProjectData() {
        val currProjectId = BkApp.currUser.userExtra.currProjectId
        val projectDao = BkDb.instance.projectDao()
        when {
            TextUtils.isEmpty(currProjectId) -> {
                projectDao.queryAllProject(BkApp.currGroupId)
                    .applyWorkerThreadSingle()
                    .subscribe({
                        if (it.isNotEmpty()) switchFragment(null, it[0], 1)
                    }, ProjectListErrorHandler)
            }
            else -> {
                // The !! holds because TextUtils.isEmpty is true for null, so this branch only
                // sees a non-empty id.
                projectDao.queryForProjectId(currProjectId!!)
                    .applyWorkerThreadSingle()
                    .subscribe({
                        switchFragment(null, it, 1)
                    }, ProjectErrorHandler)
            }
        }
    }

    private object ProjectErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadData failed->", e)
        }
    }

    private object ProjectListErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtils.showShort("读取失败")
            LogUtils.e("loadData failed->", e)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_account
    }

    override fun onDestroyView() {
        // Disposing here stops bus events from switching screens after the view is destroyed.
        busDisposable?.dispose()
        busDisposable = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstance: Bundle?) {
        super.onActivityCreated(savedInstance)
        // The manager is captured only once and kept from then on.
        if (fragmentManager == null) {
            fragmentManager = childFragmentManager
        }
    }
}
