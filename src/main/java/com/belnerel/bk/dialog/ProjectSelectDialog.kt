/*
 * A bottom-sheet dialog that lists the projects of the current group's current book set with
 * status 0, marks the one whose id was preset, and hands the tapped project to a listener before
 * closing. Callers set the listener and optional project id before showing it, since onCreateView
 * reads both: the id decides which row gets the check mark, and without a listener taps do
 * nothing. Loading goes through a database Single, and its result fills the adapter built in
 * onCreateView. The add button sends visitors to login, VIP users to the add screen, and everyone
 * else through a project-count check first.
 */
package com.belnerel.bk.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.showToast
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.page.project.ProjectActivity
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.view.ColorDividerDecoration
import com.belnerel.bk.view.TextIcon
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class ProjectSelectDialog : DialogFragment() {
    private val animationEnabled = true

    private var selectListener: OnProjectSelectListener? = null
    private var adapter: ProjectSelectAdapter? = null
    private var projectId: String? = null

    /**
     * Chooses among three outcomes: visitors go to login, VIP users open the add screen straight
     * away, and other users open it only when the current book set holds fewer than the allowed
     * number of projects.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun checkAndAddProject() {
        if (BkApp.currUser.userIsVisitor()) {
            LoginNavigator.toLogin(requireActivity())
            return
        }

        if (BkApp.currUser.isUserVip())
            startActivity(ProjectActivity.createAddIntent())
        else {
            val bookSetId = BkApp.currUser.userExtra.currBookSetId
            RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().projectDao()
                .getProjectsInBookSet(BkApp.currGroupId, bookSetId))
                .subscribe({ projects ->
                    // non-VIP users may add at most 5 projects per book set
                    if (projects.size >= 5) {
                        LoginNavigator.showVipTip(requireActivity(), "普通用户一个账套下最多可以添加5个项目，开通会员一个账套下可以添加任意多个项目")
                    } else
                        startActivity(ProjectActivity.createAddIntent())
                }, { e ->
                    showToast("读取数据失败")
                    LogUtils.e("checkAndAddProject failed->$e")
                })
        }
    }

    /**
     * Queries projects with status 0 and fills the adapter. The selection is applied after
     * setNewData because selectProjectById searches the adapter's current data. An empty result
     * leaves the adapter untouched, so the "no projects" empty view stays visible. If this runs
     * before onCreateView has built the adapter, the result is dropped.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    fun loadProjects(projectId: String?) {
        val bookSetId = BkApp.currUser.userExtra.currBookSetId
        RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().projectDao()
            .getProjectsWithStatusInBookSet(BkApp.currGroupId, bookSetId, 0))
            .subscribe({ projects ->
                if (!projects.isEmpty()) {
                    adapter?.let {
                        it.setNewData(projects)
                        it.selectProjectById(projectId)
                    }
                }
            }, { e ->
                ToastUtils.showShort("读取失败")
                LogUtils.e("loadProjectData failed->", e)
            })
    }


    fun setSelectListener(listener: OnProjectSelectListener) {
        selectListener = listener
    }

    fun setProjectId(prjId: String?) {
        projectId = prjId
    }

    /**
     * Builds a title-less dialog anchored to the bottom at full width, with the window behind it
     * dimmed to 0.35. Tapping outside the dialog cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.DatePickerBottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_project_sel)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        if (window != null) {
            if (animationEnabled)
                window.attributes.windowAnimations = R.style.DatePickerDialogAnim
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.dimAmount = 0.35f
            // Writing the params back to the window is what applies the gravity, width and dim
            // changes.
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_project_sel, container)
        val projectList = v.findViewById<RecyclerView>(R.id.project_list)
        projectList.setHasFixedSize(true)
        projectList.layoutManager = LinearLayoutManager(context)
        val divider = ColorDividerDecoration()
        divider.hideLastDivider()
        // Indents each divider 16dp from the left edge only.
        divider.setMargins(SizeUtils.dp2px(16f), 0, 0, 0)
        projectList.addItemDecoration(divider)
        adapter = ProjectSelectAdapter(R.layout.view_project_sel_list_item)
        adapter?.let {
            it.setEmptyView(R.layout.view_list_empty, projectList)
            val emptyView = it.emptyView
            if (emptyView != null) {
                val emptyText = emptyView.findViewById<TextView>(R.id.empty_text)
                if (emptyText != null)
                    emptyText.text = "暂无项目"
            }
        }
        projectList.adapter = adapter
        // When no listener has been set, a tap neither reports the project nor closes the dialog.
        adapter?.setOnItemClickListener { _, _, position ->
            val item = adapter?.getItem(position)
            item?.let {
                if (selectListener != null) {
                    selectListener?.onProjectSelected(it)
                    dismiss()
                }
            }
        }

        // A project id set through setProjectId takes priority over the "SEL_PROJECT_ID" argument.
        // An empty string counts as unset, so in that case the argument is used.
        val prjId = if (TextUtils.isEmpty(projectId)) arguments?.getString("SEL_PROJECT_ID") else projectId
        loadProjects(prjId)

        v.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        v.findViewById<View>(R.id.add_project).setOnClickListener { checkAndAddProject() }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the project row the user tapped, just before the dialog dismisses itself.
     */
    interface OnProjectSelectListener {
        fun onProjectSelected(project: Project)
    }

    private class ProjectSelectAdapter(layoutResId: Int) : BaseQuickAdapter<Project, BaseViewHolder>(layoutResId) {
        /**
         * Adapter position of the checked row. A value of -1 means no row shows the check mark.
         */
        private var selectedPosition = -1

        init {
            BkApp.appContext.resources.getIntArray(R.array.color_array)
        }

        /**
         * The text icon gets the trimmed name, and the name row gets it untrimmed. The check view
         * is shown only on the row whose position equals selectedPosition.
         */
        override fun convert(helper: BaseViewHolder, project: Project) {
            helper.getView<TextIcon>(R.id.text_icon).setText(project.projectName.trim())
            helper.setText(R.id.project_name, project.projectName)

            val selView = helper.getView<View>(R.id.project_sel)
            selView.visibility = if (selectedPosition == helper.adapterPosition) View.VISIBLE else View.GONE
        }

        /**
         * The first matching row wins. For example, ids [a, b, c] with "b" give selectedPosition
         * 1. When nothing matches, the previous selection is kept. TextUtils.equals treats two
         * nulls as equal, so a null id matches a project whose id is null. The whole list is then
         * redrawn so that the check mark moves.
         */
        public fun selectProjectById(projectId: String?) {
            for (i in 0 until data.size) {
                if (TextUtils.equals(data[i].projectId, projectId)) {
                    selectedPosition = i
                    break
                }
            }
            notifyDataSetChanged()
        }
    }
}
