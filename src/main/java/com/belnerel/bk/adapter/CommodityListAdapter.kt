/*
 * Binds commodity rows showing a cover image, name, specification, memo, stock amount with unit,
 * and a state marker. For the cover, loadCover uses a default drawable, a locally stored image
 * file, or bytes fetched through BkApp.ossImageLoader. Each asynchronous result is checked against
 * a tag on the ImageView before it is drawn. Views whose text is null or empty are hidden.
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
 */
class CommodityListAdapter(
    @LayoutRes layoutResId: Int
) : BaseQuickAdapter<CommodityData, BaseViewHolder>(
    layoutResId,
    null
) {
    /**
     * Cover source order: with no cover name the default drawable is used, then a locally stored
     * file, and otherwise a download from OSS. Every path rounds the corners with the same SizeUtils.dp2px(4f)
     * radius.
     */
    private fun loadCover(b: ImageView, data: CommodityData) {
        val cover = data.cover
        // Recycled rows reuse ImageViews, so the tag records which cover this view should
        // currently show. The asynchronous callback compares against it before drawing.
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
            // A locally stored file takes priority, so a download happens only when ImageStorage
            // returns null.
            val file = ImageStorage.getImageFile(mContext, cover)
            if (file == null) {
                // The view's layout width and height are passed to the loader as the requested
                // image size.
                val params = b.layoutParams
                BkApp.ossImageLoader
                    .load(cover!!, params.width, params.height, object : OssCallback {
                        override fun onResult(result: GetObjectResult) {
                            // The use block closes the object stream after reading it fully into
                            // bytes. The Glide call is then posted to BkApp.mainHandler.
                            val bs = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                // If the row was rebound to a different cover while the download
                                // ran, the result is dropped rather than drawn into the wrong row.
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

                        // Whenever the loader calls onFinished, a short failure toast is shown.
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

    override fun convert(
        helper: BaseViewHolder,
        item: CommodityData
    ) {
        loadCover(helper.getView(R.id.cover), item)
        helper.setText(R.id.name, item.name)
        helper.setText(R.id.specification, item.specification)
        helper.setText(R.id.memo, item.memo)
        // Integer-valued amounts print without decimals (4.0 gives "4"), and the unit name is
        // appended with no space.
        val amountStr =
            StringBuilder(if (MoneyFormatter.isInteger(item.amount)) {
                item.amount.toInt()
            } else {
                item.amount
            }.toString())
        amountStr.append(item.unitName)
        helper.setText(R.id.amount, amountStr.toString())
        // Specification and memo are hidden when null or empty, so stale text from a recycled row
        // is not left visible.
        helper.getView<View>(R.id.specification)
            .visibility = if (item.specification.isNullOrEmpty()) View.GONE else View.VISIBLE
        helper.getView<View>(R.id.memo)
            .visibility = if (item.memo.isNullOrEmpty()) View.GONE else View.VISIBLE
        // State 1 hides the state marker, and every other state value shows it.
        helper.getView<View>(R.id.state)
            .visibility = if (item.state == 1) View.GONE else View.VISIBLE
    }
}
