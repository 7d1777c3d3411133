/*
 * Shows inventory records as date-header rows (type 0), each followed by its record rows (type 1).
 * groupByDate builds these rows and appends them to what is already shown, so a caller uses
 * clearItems before loading a fresh list. Each record row shows a cover image, taken from a
 * locally cached file, downloaded through the app's OSS loader, or a default drawable, plus an
 * amount whose sign and colour depend on the record type.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.bean.db.InventoryRecordListItem
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

class WarehouseInventoryRecordListAdapter
    : BaseMultiItemQuickAdapter<InventoryRecordListItem, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.view_warehouse_inventory_record_list_item_date)
        addItemType(1, R.layout.view_warehouse_inventory_record_list_item_data)
    }

    private fun loadCover(cover: ImageView, data: InventoryRecordData) {
        // Tags the view with the cover key before loading, so a download that finishes after the
        // view has been recycled for another row can detect that and drop its result.
        cover.setTag(R.id.cover, data.cover)
        if (!TextUtils.isEmpty(data.cover)) { // 云
            // A null file means no local copy exists, so the image is fetched from storage at the
            // view's laid-out size.
            val file = ImageStorage.getImageFile(mContext, data.cover)
            if (file == null) { // 云-无缓存
                val layoutParam = cover.layoutParams
                BkApp.ossImageLoader
                    .load(data.cover!!, layoutParam.width, layoutParam.height, object : OssCallback {
                        override fun onResult(result: GetObjectResult) {
                            // use closes the object stream once its bytes are read.
                            val bytes = result.getObjectContent().use {
                                com.alibaba.sdk.android.oss.common.utils.IOUtils.readStreamAsBytesArray(it)
                            }
                            // Glide and the view are only touched on the main thread, so the bytes
                            // are posted there.
                            BkApp.mainHandler.post {
                                if (cover.getTag(R.id.cover) != data.cover) return@post
                                com.bumptech.glide.Glide.with(mContext)
                                    .load(bytes)
                                    .placeholder(R.drawable.bg_image_holder)
                                    .transform(
                                        com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                        RoundedCorners(com.blankj.utilcode.util.SizeUtils.dp2px(4f))
                                    )
                                    .into(cover)
                            }
                        }

                        override fun onFinished() {
                            ToastUtils.showShort("图片加载失败")
                        }
                    })
            } else { // 云-有缓存
                com.bumptech.glide.Glide.with(mContext)
                    .load(file)
                    .transform(
                        com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        RoundedCorners(com.blankj.utilcode.util.SizeUtils.dp2px(4f))
                    )
                    .into(cover)
            }
        } else { // 无图片
            com.bumptech.glide.Glide.with(mContext)
                .load(R.drawable.ic_product_default)
                .transform(
                    com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    RoundedCorners(com.blankj.utilcode.util.SizeUtils.dp2px(4f))
                )
                .into(cover)
        }
    }

    // Empties the rows and redraws, because groupByDate only appends.
    fun clearItems() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: InventoryRecordListItem) {
        if (item.type == 0) { // 日期
            helper.setText(R.id.date, item.date)
        } else { // 数据
            item.data?.let {
                loadCover(helper.getView(R.id.cover), it)
                helper.setText(R.id.name, it.commodityName)
                helper.setText(R.id.specification, it.specification)
                // Drops the decimal part when MoneyFormatter.isInteger accepts the amount; for
                // example, 3.0 shows as 3 while 2.5 stays 2.5.
                val amount = if (MoneyFormatter.isInteger(it.amount)) it.amount.toInt().toString()
                else it.amount.toString()
                // Record type 0 gets a minus sign and the out colour, and any other type gets a
                // plus sign and the in colour; for example, type 0 with amount 3 and unit kg gives
                // -3kg.
                helper.setText(
                    R.id.amount,
                    (if (it.type == 0) "-" else "+") + amount + it.commodityUnitName
                )
                helper.setTextColor(
                    R.id.amount,
                    if (it.type == 0) com.blankj.utilcode.util.ColorUtils.getColor(R.color.color_out)
                    else com.blankj.utilcode.util.ColorUtils.getColor(R.color.color_in)
                )
                helper.getView<View>(R.id.specification).visibility =
                    if (it.specification.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Hides the divider on the last row and on any record followed by a date header,
                // so each date group ends without one.
                helper.getView<View>(R.id.bottom_divider).visibility =
                    if (helper.adapterPosition == data.size - 1 ||
                        data[helper.adapterPosition + 1].type == 0
                    ) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
        }
    }

    // A header is added only the first time a date appears in dataList; for example, dates D1, D1,
    // D2 give header D1, two records, header D2, one record. dateList is local, so dates from
    // earlier calls are not remembered.
    fun groupByDate(dataList: List<InventoryRecordData>) {
        val itemList = mutableListOf<InventoryRecordListItem>()
        if (dataList.isNotEmpty()) {
            val dateList = mutableListOf<String?>()
            dataList.forEach {
                if (!dateList.contains(it.date)) {
                    dateList.add(it.date)
                    itemList.add(
                        InventoryRecordListItem(
                            0,
                            null,
                            it.date
                        )
                    )
                }
                itemList.add(
                    InventoryRecordListItem(
                        1,
                        it,
                        null
                    )
                )
            }
        }
        addData(itemList)
    }

}
