/*
 * Lists projects for export and gives each row a selected or unselected background by checking its
 * projectId against a list of chosen ids kept in the adapter. updateSelectedProjects replaces that
 * list and redraws, and selectedProjectIds hands the list out.
 */
package com.belnerel.bk.adapter

import android.widget.TextView
import com.belnerel.bk.db.table.Project
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class ExportProjectListAdapter(layoutViewId: Int) :
        BaseQuickAdapter<Project, BaseViewHolder>(layoutViewId, null) {

    /**
     * Only filled by updateSelectedProjects; starts empty, so every row begins unselected.
     */
    private val projectIds: ArrayList<String> = ArrayList()

    override fun convert(helper: BaseViewHolder, projectValue: Project) {
        helper.setText(R.id.book_project_name, projectValue.projectName)
        helper.getView<TextView> (R.id.book_project_name).setBackgroundResource(
                if (projectIds.contains(projectValue.projectId)) R.drawable.bg_filter_list_item_sel_yes else R.drawable.bg_filter_list_item_sel_not)
    }

    /**
     * Returns the same list the adapter reads, so callers editing it must notify the adapter
     * themselves.
     */
    val selectedProjectIds: ArrayList<String>
            get() = projectIds

    /**
     * Clears before adding, so the new list fully replaces the old selection; an empty argument
     * unselects every row.
     */
    fun updateSelectedProjects(selectedProjects: List<Project>) {
        projectIds.clear()
        for (project in selectedProjects) {
            projectIds.add(project.projectId)
        }
        notifyDataSetChanged()
    }
}
