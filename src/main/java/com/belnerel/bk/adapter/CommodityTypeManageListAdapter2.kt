package com.belnerel.bk.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.h_2
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.CommodityData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.i_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import codec.BytesCodec
import image.ImageResult
import net.ImageBytesListener
import util.ImageFileUtil
import util.NumberUtil

class CommodityTypeManageListAdapter2(layoutResId: Int) :
    BaseQuickAdapter<CommodityData, BaseViewHolder>(layoutResId, null) {
    /**
     * Membership uses contains, so selection follows CommodityData equality rather than position.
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
            "库存：${if (NumberUtil.isInteger(item.amount)) {
                item.amount.toInt()
            } else {
                item.amount
            }}${item.unitName}"
        )
        // With a null or empty specification the text is still set but the view is hidden.
        helper.getView<View>(R.id.specification).visibility = if(item.specification.isNullOrEmpty()){
            View.GONE
        }else{
            View.VISIBLE
        }
    }

    private fun loadCover(imageView: ImageView, data: CommodityData) {
        // With no cover, the default product image is shown with the same 4-unit rounded corners.
        if (TextUtils.isEmpty(data.cover)) {
            Glide.u(mContext).t(R.drawable.ic_product_default)
                .o0(i_2(), RoundedCorners(h_2.a(4F))).B0(imageView)
        } else {
            val file = ImageFileUtil.getLocalFile(mContext, data.cover)
            // No local copy, so the bytes are fetched at the view's layout size and decoded before
            // display.
            if (file == null) {
                val layoutParams = imageView.layoutParams
                BkApp.getQiniuNetClient().getImageBytes(
                    data.cover!!,
                    layoutParams.width,
                    layoutParams.height,
                    object : ImageBytesListener {
                        override fun onSuccess(result: ImageResult) {
                            val result1 = BytesCodec.decode(result.bytes)
                            // Glide is called through the app handler instead of directly in the
                            // network callback.
                            BkApp.getHandler().post {
                                Glide.u(mContext).v(result1)
                                    .a0(R.drawable.bg_image_holder)
                                    .o0(i_2(), RoundedCorners(h_2.a(4F))).B0(imageView)
                            }
                        }

                        // On failure only a toast is shown; the image view is not changed.
                        override fun onFailure() {
                            ToastUtils.n("图片加载失败")
                        }
                    })
            } else {
                Glide.u(mContext).s(file).o0(
                    i_2(),
                    RoundedCorners(h_2.a(4F))
                ).B0(imageView)
            }
        }
    }

    /**
     * Does not refresh the list; the caller must notify the adapter for the marks to clear.
     */
    fun clearSelection() {
        selectedItems.clear()
    }

    /**
     * Returns the live list, so changes to it change what convert shows.
     */
    fun getSelectedItems() = selectedItems
}
