package com.belnerel.bk.bean.db

/**
 * A project with its money out, money in and what is left.
 */
data class ProjectListItem(
    val projectId: String,
    val name: String,
    val cover: String,
    val state: Int,
    val memo: String?,
    val totalOut: Double,
    val totalIn: Double,
    val totalLeft: Double
)
