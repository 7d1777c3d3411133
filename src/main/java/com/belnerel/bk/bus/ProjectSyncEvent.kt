/*
 * Event pairing an optional Project with an Int index; the project may be null.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Project

class ProjectSyncEvent(val project: Project?, val index: Int)
