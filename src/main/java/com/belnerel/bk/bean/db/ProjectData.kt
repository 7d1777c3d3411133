package com.belnerel.bk.bean.db

/**
 * The projects of one book set, as the filter lists them.
 */
data class ProjectData(
    val bookSetId: String,
    val projectItems: List<ProjectItem>
)
