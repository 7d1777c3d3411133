/*
 * Binds commodity rows with a cover, name, specification, purchase price, stock amount with unit,
 * and total stock value. It uses the same cover loading as the plain commodity list: default
 * drawable, local file, or OSS bytes, each guarded by an ImageView tag. clearData empties the
 * adapter's backing list in place.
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
 * 商品列表适配器
 *
 */
class CommodityListAdapter1(
    @LayoutRes layoutResId: Int
) : BaseQuickAdapter<CommodityData, BaseViewHolder>(
    layoutResId,
    null
) {
    /**
     * With an empty cover name the default drawable is used. Otherwise a local file from
     * ImageStorage is used, and only without one are bytes fetched from OSS. All paths round the
     * corners by SizeUtils.dp2px(4f).
     */
    private fun loadCover(b: ImageView, data: CommodityData) {
        val cover = data.cover
        // The tag marks which cover this recycled ImageView expects, so late download results for
        // an earlier binding can be discarded.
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
                            // The object stream is read fully into a byte array and closed by use
                            // before the result is handed to the main handler.
                            val bs = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                // A stale result, whose cover no longer matches the view's tag, is
                                // ignored.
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
     * 清空数据
     */
    fun clearData() {
        // The list object behind data stays the same and is only emptied.
        data.clear()
    }

    override fun convert(helper: BaseViewHolder, item: CommodityData) {
        loadCover(helper.getView(R.id.cover), item)
        helper.setText(R.id.name, item.name)
        helper.setText(R.id.specification, item.specification)
        helper.setText(R.id.price_in, MoneyFormatter.formatMoney(item.priceIn))
        helper.setText(
            R.id.amount,
            StringBuilder(
                if (MoneyFormatter.isInteger(item.amount)) {
                    // An amount accepted by MoneyFormatter.isInteger is shown truncated by toInt,
                    // e.g. 12.0 shows "12"; otherwise toString gives e.g. "12.5".
                    item.amount.toInt().toString()
                } else {
                    item.amount.toString()
                }
            ).append(item.unitName).toString()
        )
        // The total value is price times stock: priceIn 2.5 and amount 4.0 give 10.0, which is
        // passed to formatMoney.
        helper.setText(R.id.total_money, MoneyFormatter.formatMoney(item.priceIn * item.amount))
        helper.getView<View>(R.id.specification)
            .visibility = if (item.specification.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Only state 1 hides the state marker.
        helper.getView<View>(R.id.state)
            .visibility = if (item.state == 1) View.GONE else View.VISIBLE
    }
}
