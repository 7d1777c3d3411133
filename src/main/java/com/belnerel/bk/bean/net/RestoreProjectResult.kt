/*
 * A project brought back from the recycle bin with its trades and the bin entry; all three default
 * to null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.RecycleBin
import com.belnerel.bk.db.table.Trade

class RestoreProjectResult {
    //恢复的项目
    var project: Project? = null

    //恢复的账单
    var tradeList: List<Trade>? = null

    //回收站记录
    var recycleBin: RecycleBin? = null
}
