/*
 * Bundles one Commodity with an Image list that may be null.
 */
package com.belnerel.bk.bean.net

import com.belnerel.bk.db.table.Commodity
import com.belnerel.bk.db.table.Image

data class CommodityData(
    val commodity: Commodity = Commodity(),
    val imageList: List<Image>? = null
)
