/*
 * Bundles one Group with lists of BookSet, Book, Project and GroupMemberNew rows. Every field has
 * a default, so an instance can be built with no arguments.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Book
import com.belnerel.bk.db.table.BookSet
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMemberNew
import com.belnerel.bk.db.table.Project

data class UserGroupInfo(
    val group: Group = Group(),
    val bookSets: List<BookSet> = ArrayList(),
    val books: List<Book> = ArrayList(),
    val projects: List<Project> = ArrayList(),
    val groupMemberNews: List<GroupMemberNew> = ArrayList()
)
