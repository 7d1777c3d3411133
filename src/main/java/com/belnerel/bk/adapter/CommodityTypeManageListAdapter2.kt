/*
 * Multi-selection list of commodities, each row showing a selection icon, cover, name,
 * specification and stock. Selection state lives in selectedItems, which this class only reads and
 * clears; callers change it through the list returned by getSelectedItems and then refresh rows. A
 * cover comes from a default drawable, a locally stored image file, or an OSS download. The view's
 * tag lets a download that finishes after the row was rebound be discarded.
 */
package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.CommodityData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter

class CommodityTypeManageListAdapter2(layoutResId: Int) :
    BaseQuickAdapter<CommodityData, BaseViewHolder>(layoutResId, null) {
    /**
     * Selection is checked with contains, so CommodityData equality decides whether a row shows as
     * selected.
     */
    private val selectedItems = arrayListOf<CommodityData>()

    override fun convert(helper: BaseViewHolder, item: CommodityData) {
        if (!selectedItems.contains(item)) {
            helper.setImageResource(R.id.icon_sel, R.drawable.ic_mutil_sel_not_stroke)
        } else {
            helper.setImageResource(R.id.icon_sel, R.drawable.ic_mutil_sel_yes)
        }

        loadCover(helper.getView(R.id.cover), item)
        helper.setText(R.id.name, item.name)
        helper.setText(R.id.specification, "规格：${item.specification}")
        helper.setText(
            R.id.amount,
            "库存：${if (MoneyFormatter.isInteger(item.amount)) {
                item.amount.toInt()
            } else {
                item.amount
            }}${item.unitName}"
        )
        // The specification view is hidden when the value is null or empty, and visible otherwise.
        helper.getView<View>(R.id.specification).visibility = if(item.specification.isNullOrEmpty()){
            View.GONE
        }else{
            View.VISIBLE
        }
    }

    private fun loadCover(imageView: ImageView, data: CommodityData) {
        // Tagging the view with this cover key before any load lets the async callback check that
        // the view still belongs to this cover.
        imageView.setTag(R.id.cover, data.cover)
        if (TextUtils.isEmpty(data.cover)) {
            Glide.with(mContext).load(R.drawable.ic_product_default)
                .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4F))).into(imageView)
        } else {
            // A non-null file means the image is already stored locally and is loaded directly;
            // null starts a download requested at the view's layout-param width and height.
            val file = ImageStorage.getImageFile(mContext, data.cover)
            if (file == null) {
                val layoutParams = imageView.layoutParams
                BkApp.ossImageLoader.load(
                    data.cover!!,
                    layoutParams.width,
                    layoutParams.height,
                    object : OssCallback {
                        override fun onResult(result: GetObjectResult) {
                            // The stream is read fully and closed by use before the work is posted
                            // to the main thread, where Glide is called.
                            val bytes = result.objectContent.use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                // If the view has been rebound to a different cover since the
                                // request, the downloaded bytes are dropped.
                                if (imageView.getTag(R.id.cover) != data.cover) return@post
                                Glide.with(mContext).load(bytes)
                                    .placeholder(R.drawable.bg_image_holder)
                                    .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4F))).into(imageView)
                            }
                        }

                        // Any call to onFinished shows a load-failure toast.
                        override fun onFinished() {
                            ToastUtils.showShort("图片加载失败")
                        }
                    })
            } else {
                Glide.with(mContext).load(file).transform(
                    CenterCrop(),
                    RoundedCorners(SizeUtils.dp2px(4F))
                ).into(imageView)
            }
        }
    }

    /**
     * Clears the selection state only; rows keep their old icons until they are rebound.
     */
    fun clearSelection() {
        selectedItems.clear()
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up on the next
     * bind.
     */
    fun getSelectedItems() = selectedItems
}
