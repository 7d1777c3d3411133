/*
 * A vertical list of inventory record rows built from InventoryRecordData. setRecords inflates one
 * row layout per record and fills the name, warehouse, optional specification and amount with
 * unit. It then loads the cover and picks a background by the row's position. loadCover tries a
 * local file from ImageStorage first, then a remote fetch through BkApp.ossImageLoader, and falls
 * back to a default product icon when there is no cover name. Remote bytes are bound by Glide on
 * the main thread through BkApp.mainHandler.
 */
package com.belnerel.bk.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.InventoryRecordData
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.MoneyFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R

class InventoryRecordLayout : LinearLayout {

    init {
        init()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    private fun init() {
        this.orientation = VERTICAL
    }

    /**
     * Rebuilds all rows on each call; a null or empty list leaves the layout empty.
     */
    @SuppressLint("SetTextI18n")
    fun setRecords(list: List<InventoryRecordData>?) {
        if (this.childCount > 0) {
            this.removeAllViews()
        }
        if (list.isNullOrEmpty()) return
        val layoutInflater = LayoutInflater.from(context)

        list.forEachIndexed { index, recordData ->
            val relativeLayout = layoutInflater.inflate(
                R.layout.view_inventory_record_list_commodity,
                null
            )
            // Inflated with no parent, so the row gets this LinearLayout's default layout params
            // when it is added.
            this.addView(relativeLayout)
            relativeLayout.findViewById<TextView>(R.id.name).text = recordData.commodityName
            relativeLayout.findViewById<TextView>(R.id.warehouse).text =
                recordData.warehouseName
            // A null or empty specification hides its field rather than showing it blank.
            if (recordData.specification.isNullOrEmpty()) {
                relativeLayout.findViewById<TextView>(R.id.specification).visibility = View.GONE
            } else {
                relativeLayout.findViewById<TextView>(R.id.specification).visibility =
                    View.VISIBLE
                relativeLayout.findViewById<TextView>(R.id.specification).text =
                    recordData.specification
            }


            // If MoneyFormatter.isInteger accepts the amount, it is printed through toInt, so 3.0
            // shows as "3"; otherwise toString keeps, e.g., 2.5 as "2.5".
            val value = if (MoneyFormatter.isInteger(recordData.amount)) {
                recordData.amount.toInt().toString()
            } else {
                recordData.amount.toString()
            }
            // The unit name follows the number directly with no space between them.
            relativeLayout.findViewById<TextView>(R.id.amount)
                .text = "${value}${recordData.commodityUnitName}"

            val cover = recordData.cover

            loadCover(cover, relativeLayout.findViewById(R.id.cover))

            // The last row gets the bottom background and every other row the center one, so the
            // list reads as one block.
            if (index == list.size - 1) {
                relativeLayout.setBackgroundResource(R.drawable.bg_trade_list_item_bottom)
            } else {
                relativeLayout.setBackgroundResource(R.drawable.bg_trade_list_item_center)
            }

        }

    }


    /**
     * Binds a cover into imageView: a local file when ImageStorage has one, otherwise a remote
     * fetch; null or empty cover names get the default product icon.
     */
    private fun loadCover(cover: String?, imageView: ImageView) {
        if (!TextUtils.isEmpty(cover)) {
            // cover is non-empty in this branch, so the !! does not throw.
            val file = ImageStorage.getImageFile(context, cover!!)

            if (file == null) {
                // The remote fetch is sized by the ImageView's layout params from the inflated
                // row.
                val layoutParams = imageView.layoutParams
                val ossImageLoader = BkApp.ossImageLoader
                ossImageLoader.load(
                    cover,
                    layoutParams.width,
                    layoutParams.height,
                    object : OssCallback {

                        override fun onResult(result: GetObjectResult) {
                            // The stream is read fully and closed on the callback's thread;
                            // binding is posted to the main thread for Glide.
                            val bs = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                Glide.with(context).load(bs)
                                    .placeholder(R.drawable.bg_image_holder)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(SizeUtils.dp2px(4f))
                                    )
                                    .into(imageView)
                            }
                        }

                        override fun onFinished() {
                            // Shows a load-failure toast; the placeholder stays.
                            ToastUtils.showShort("加载图片失败")
                        }
                    })
            } else {
                Glide.with(context).load(file)
                    .placeholder(R.drawable.bg_image_holder)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(SizeUtils.dp2px(4f))
                    )
                    .into(imageView)
            }
        } else {
            // No cover name: show the default product icon with the same crop and corners.
            Glide.with(context).load(R.drawable.ic_product_default).transform(
                CenterCrop(),
                RoundedCorners(SizeUtils.dp2px(4f))
            )
                .into(imageView)
        }
    }

}
