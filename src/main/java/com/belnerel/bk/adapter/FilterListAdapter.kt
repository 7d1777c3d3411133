/*
 * Shows a filter made of three row kinds: a select-all row, a book-set header row and a row with a
 * wrapping grid of that book set's projects. setFilterData indexes the rows into id lists and a
 * book-set-to-projects map and then selects everything. Clicks on any row edit two shared
 * selection sets and redraw the whole list. Each project row uses a nested adapter cached per book
 * set id that reads the outer project set to color its items, and getSelectedProjectsByBookSet
 * turns both sets into the result.
 */
package com.belnerel.bk.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnerel.bk.bean.db.FilterData
import com.belnerel.bk.bean.db.FilterType
import com.belnerel.bk.bean.db.ProjectItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.shengyi.bk.R

class FilterListAdapter : BaseMultiItemQuickAdapter<FilterData, BaseViewHolder>(null) {

    /**
     * Checked project ids, read by the nested adapters when they draw.
     */
    private val selectedProjectIdSet: HashSet<String> = HashSet()
    /**
     * Book sets with at least one checked project, kept in step by the click handlers; the result
     * map holds only book sets found here.
     */
    private val selectedBookSetIdSet: HashSet<String> = HashSet()
    /**
     * Keyed by book set id, so a project row bound again reuses its adapter instead of building a
     * new one.
     */
    private val adapterMap: MutableMap<String, ProjectListAdapter2> = hashMapOf()

    private val bookSetIdList: MutableList<String> = mutableListOf()
    private val projectIdList: MutableList<String> = mutableListOf()
    /**
     * Filled only from project-list rows, so a book set without such a row has no entry.
     */
    private val projectIdsMap: MutableMap<String, List<ProjectItem>> = hashMapOf()

    init {
        addItemType(FilterType.TYPE_ALL.type, R.layout.view_filter_list_all_item)
        addItemType(FilterType.TYPE_BOOK_SET.type, R.layout.view_filter_list_book_set_item)
        addItemType(FilterType.TYPE_PROJECT_LIST.type, R.layout.view_filter_list_project_list)
    }

    private fun createFlexLayoutManager(): FlexboxLayoutManager {
        val flexboxLayoutManager = FlexboxLayoutManager(mContext)
        // Flexbox row direction with wrapping and items packed at the start, so project chips flow
        // onto new lines.
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setFlexWrap(1)
        flexboxLayoutManager.setJustifyContent(0)
        return flexboxLayoutManager
    }

    override fun convert(helper: BaseViewHolder, item: FilterData) {
        when (item.itemType_2) {
            FilterType.TYPE_ALL -> convertAllItem(helper, item)
            FilterType.TYPE_BOOK_SET -> convertBookSetItem(helper, item)
            FilterType.TYPE_PROJECT_LIST -> convertProjectListItem(helper, item)
        }
    }

    private fun convertAllItem(helper: BaseViewHolder, item: FilterData) {
        var projectCount = 0
        projectIdsMap.forEach {
            projectCount += it.value.size
        }
        // The total spans every book set, so the icon shows checked only when all projects are
        // selected; with no projects at all, 0 equals 0 and it shows checked.
        helper.setImageResource(R.id.select_all_icon, if (selectedProjectIdSet.size == projectCount) R.drawable.ic_mutil_sel_yes else R.drawable.ic_mutil_sel_not)

        helper.getView<LinearLayout>(R.id.select_all_layout).setOnClickListener {
            // Compares book sets, not projects: if every book set is selected the click clears
            // everything, otherwise it selects everything.
            if (bookSetIdList.size == selectedBookSetIdSet.size) {
                resetSelection()
            } else {
                selectAllItems()
            }
        }
    }

    private fun convertBookSetItem(helper: BaseViewHolder, item: FilterData) {
        val bookSetData = item.bookSetData ?: return

        helper.setText(R.id.book_set_name, bookSetData.bookSetName)

        val bookSetId = bookSetData.bookSetId
        // A book set with no entry in projectIdsMap gets its name but no icon or click handler in
        // this bind.
        val projectIds = projectIdsMap[bookSetId] ?: return

        var count = 0
        projectIds.forEach({ projectId ->
            if (selectedProjectIdSet.contains(projectId.projectId)) {
                count++
            }
        })
        // Checked only when all of this set's projects are selected, so 2 of 3 shows unchecked.
        helper.setImageResource(R.id.select_all_icon, if (count == projectIds.size) R.drawable.ic_mutil_sel_yes else R.drawable.ic_mutil_sel_not)

        helper.getView<View>(R.id.select_all_layout).setOnClickListener {
            // A header click toggles the whole set: removing it unchecks all its projects, adding
            // it checks all of them.
            if (selectedBookSetIdSet.contains(bookSetId)) {
                selectedBookSetIdSet.remove(bookSetId)
                projectIdsMap[bookSetId]?.forEach { projectItem ->
                    selectedProjectIdSet.remove(projectItem.projectId)
                }
            } else {
                selectedBookSetIdSet.add(bookSetId)
                projectIdsMap[bookSetId]?.forEach { projectItem ->
                    selectedProjectIdSet.add(projectItem.projectId)
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun convertProjectListItem(helper: BaseViewHolder, item: FilterData) {
        val projectData = item.projectData ?: return
        val recyclerView = helper.getView<RecyclerView>(R.id.project_list)
        recyclerView.layoutManager = createFlexLayoutManager()

        // Creates and caches the adapter only on the first bind for this book set id.
        val adapter = adapterMap[projectData.bookSetId] ?: ProjectListAdapter2(R.layout.view_filter_list_project_list_item,
                this).apply {
            adapterMap[projectData.bookSetId] = this
        }
        recyclerView.adapter = adapter
        adapter.setNewData(projectData.projectItems)
        // Replaced on every bind and closes over this row's projectData, so clicks resolve against
        // the current book set.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val projectItem = adapter.getItem(position)
            if (projectItem != null) {
                if (selectedProjectIdSet.contains(projectItem.projectId)) {
                    selectedProjectIdSet.remove(projectItem.projectId)
                    var count = 0
                    adapter.data.forEach { projectIt ->
                        if (selectedProjectIdSet.contains(projectIt.projectId)) {
                            count++
                        }
                    }
                    // Unchecking the last selected project drops its book set, while checking any
                    // project adds its set, so the book set set holds only sets with a checked
                    // project.
                    if (count == 0) {
                        selectedBookSetIdSet.remove(projectData.bookSetId)
                    }
                } else {
                    selectedProjectIdSet.add(projectItem.projectId)
                    selectedBookSetIdSet.add(projectData.bookSetId)
                }
                // The outer redraw rebinds the project rows, which runs setNewData again and
                // repaints the nested items.
                notifyDataSetChanged()
            }
        }
    }

    private fun resetSelection() {
        selectedBookSetIdSet.clear()
        selectedProjectIdSet.clear()
        notifyDataSetChanged()
    }

    private fun selectAllItems() {
        // Adds to the current sets; a HashSet ignores ids already present.
        selectedBookSetIdSet.addAll(bookSetIdList)
        selectedProjectIdSet.addAll(projectIdList)
        notifyDataSetChanged()
    }

    /**
     * Each selected book set maps to its checked project ids in the order projectIdsMap lists
     * them, so a selected set with no checked projects maps to an empty list.
     */
    fun getSelectedProjectsByBookSet(): HashMap<String, List<String>> {
        val projectIdMap: HashMap<String, List<String>> = HashMap(projectIdsMap.size)
        projectIdsMap.forEach { (bookSetId, projectList) ->
            if (selectedBookSetIdSet.contains(bookSetId)) {
                val projectIds: MutableList<String> = mutableListOf()
                projectList.forEach { projectItem ->
                    if (selectedProjectIdSet.contains(projectItem.projectId)) {
                        projectIds.add(projectItem.projectId)
                    }
                }
                projectIdMap[bookSetId] = projectIds
            }
        }
        return projectIdMap
    }

    fun setFilterData(filterData: List<FilterData>) {
        bookSetIdList.clear()
        projectIdList.clear()
        projectIdsMap.clear()
        filterData.forEach { data ->
            when (data.itemType_2) {
                // A book-set row must carry bookSetData here, or the !! throws a
                // NullPointerException.
                FilterType.TYPE_BOOK_SET -> bookSetIdList.add(data.bookSetData!!.bookSetId)
                FilterType.TYPE_PROJECT_LIST -> {
                    // A project list entry without data is skipped
                    val projectData = data.projectData ?: return@forEach
                    projectData.projectItems.forEach { item ->
                        projectIdList.add(item.projectId)
                    }
                    // A second project list for the same book set replaces the map entry, while
                    // projectIdList keeps the ids of both.
                    projectIdsMap[projectData.bookSetId] = projectData.projectItems
                }
                else -> {}
            }
        }
        // New data starts fully selected. selectAllItems adds to the existing sets, so they are
        // cleared first.
        setNewData(filterData)
        selectedBookSetIdSet.clear()
        selectedProjectIdSet.clear()
        selectAllItems()
    }

    /**
     * Holds the outer adapter so it can read selectedProjectIdSet for each item's background.
     */
    private inner class ProjectListAdapter2 : BaseQuickAdapter<ProjectItem, BaseViewHolder> {

        private val filterAdapter: FilterListAdapter

        constructor(layoutResId: Int, filterAdapter: FilterListAdapter) : super(layoutResId) {
            this.filterAdapter = filterAdapter
        }

        override fun convert(helper: BaseViewHolder, item: ProjectItem) {
            helper.setText(R.id.project_name, item.projectName)
            helper.getView<TextView>(R.id.project_name).setBackgroundResource(
                    if (filterAdapter.selectedProjectIdSet.contains(item.projectId)) R.drawable.bg_filter_list_item_sel_yes else R.drawable.bg_filter_list_item_sel_not)
        }
    }
}
