/*
 * Event carrying one non-null Project as its only exposed property.
 */
package com.belnerel.bk.bus

import com.belnerel.bk.db.table.Project

class ProjectEvent(val project: Project)
