/*
 * A project with a same-name flag; project stays null unless set.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Project

class ProjectAddModifyResult {
    //项目
    var project: Project? = null

    //同名项目已存在
    var hasSameNameProject: Boolean = false
}
