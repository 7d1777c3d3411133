/*
 * Binds a multi-select commodity list. Each row shows a selection icon, cover, specification and
 * stock. The selection is a list held by the adapter and handed out directly by getSelectedItems,
 * so callers add and remove items in it. convert reads the list on every bind to pick the icon, so
 * the list must be updated before the rows are redrawn. Cover images load from a default drawable,
 * a local file, or OSS bytes, with an ImageView tag to discard stale downloads.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.CommodityData
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R

/**
 * 商品选择列表适配器
 */
class CommoditySelectListAdapter(
    @LayoutRes layoutResId: Int
) : BaseQuickAdapter<CommodityData, BaseViewHolder>(
    layoutResId,
    null
) {
    /**
     * The selected commodities. Membership is tested with contains, so it follows CommodityData
     * equality.
     */
    private val selectedItems: ArrayList<CommodityData>

    init {
        selectedItems = ArrayList()
    }

    override fun convert(helper: BaseViewHolder, item: CommodityData) {
        // The icon reflects the selection list at bind time only. Changing the list does not
        // redraw rows by itself.
        if (!selectedItems.contains(item)) {
            helper.setImageResource(R.id.icon_sel, R.drawable.ic_mutil_sel_not_stroke)
        } else {
            helper.setImageResource(R.id.icon_sel, R.drawable.ic_mutil_sel_yes)
        }
        loadCover(helper.getView(R.id.cover), item)
        helper.setText(R.id.name, item.name)
        // The label prefix is added even for an empty specification, but that view is then hidden
        // below.
        helper.setText(R.id.specification, "规格：" + item.specification)
        val amountStr =
            StringBuilder(if (MoneyFormatter.isInteger(item.amount)) {
                item.amount.toInt().toString()
            } else {
                item.amount.toString()
            }).append(item.unitName).toString()
        // The stock text is the amount without decimals when integer-valued, plus the unit: 5.0
        // with a unit name gives "库存：5" followed by that unit.
        helper.setText(R.id.amount, "库存：$amountStr")
        helper.getView<View>(R.id.specification)
            .visibility = if (TextUtils.isEmpty(item.specification)) View.GONE else View.VISIBLE
    }

    /**
     * Cover order: empty name gives the default drawable, then a local file, then an OSS download.
     * All paths use a 4dp rounded-corner transform.
     */
    private fun loadCover(b: ImageView, data: CommodityData) {
        val cover = data.cover
        // Tagging the view with its intended cover lets the download callback detect that the row
        // was recycled in the meantime.
        b.setTag(R.id.cover, cover)
        if (TextUtils.isEmpty(cover)) {
            Glide.with(mContext).load(R.drawable.ic_product_default)
                .transform(CenterCrop(),
                    RoundedCorners(
                        SizeUtils.dp2px(4f)
                    )
                )
                .into(b)
        } else {
            val file = ImageStorage.getImageFile(mContext, cover)
            if (file == null) {
                val params = b.layoutParams
                BkApp.ossImageLoader
                    .load(cover!!, params.width, params.height, object : OssCallback {
                        override fun onResult(result: GetObjectResult) {
                            // The stream is read fully into bytes and closed before posting to the
                            // main handler.
                            val bs = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                // The posted result is dropped if the view's tag no longer matches
                                // this cover.
                                if (b.getTag(R.id.cover) != cover) return@post
                                Glide.with(mContext)
                                    .load(bs)
                                    .placeholder(R.drawable.bg_image_holder)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(
                                            SizeUtils.dp2px(4f)
                                        )
                                    )
                                    .into(b)
                            }
                        }

                        override fun onFinished() {
                            ToastUtils.showShort("图片加载失败")
                        }
                    })
            } else {
                Glide.with(mContext).load(file)
                    .transform(CenterCrop(),
                        RoundedCorners(
                            SizeUtils.dp2px(4f)
                        )
                    )
                    .into(b)
            }
        }
    }

    /**
     * This returns the adapter's own list, not a copy, so changes made by the caller directly
     * change what convert shows as selected.
     */
    fun getSelectedItems(): ArrayList<CommodityData> {
        return selectedItems
    }
}
