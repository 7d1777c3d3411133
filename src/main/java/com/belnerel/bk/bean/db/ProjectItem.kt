/*
 * A project's id and name, one entry of ProjectData's list.
 */
package com.belnerel.bk.bean.db

data class ProjectItem(
    val projectId: String,
    val projectName: String
)
