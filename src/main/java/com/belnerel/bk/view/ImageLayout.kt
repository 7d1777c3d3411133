/*
 * A horizontal row of square image thumbnails built from a list of Image records. Each image is
 * loaded from a local file found by ImageStorage; if there is none, it is fetched through
 * BkApp.ossImageLoader, and the bytes are bound with Glide on the main thread. imageNames is kept
 * in the same order as the child views, so a tapped child's index opens ImageActivity on the
 * matching image.
 */
package com.belnerel.bk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.page.ImageActivity
import com.belnerel.bk.util.ImageStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R

class ImageLayout : LinearLayout {

    private val imageNames = ArrayList<String>()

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
        this.orientation = HORIZONTAL
    }

    /**
     * Rebuilds the row on each call. height is in dp and used for both sides, so the default gives
     * 125 dp squares.
     */
    fun setImages(list: List<Image>?, height: Float = 125f) {
        if (this.childCount > 0) {
            imageNames.clear()
            this.removeAllViews()
        }
        // A null or empty list leaves the row empty.
        if (list.isNullOrEmpty()) return
        list.forEachIndexed { index, image ->
            val imageView = ImageView(context)
            val layoutParams = LayoutParams(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)
            // A 9 dp gap follows every image except the last.
            if (index < list.size - 1) {
                layoutParams.rightMargin = SizeUtils.dp2px(9f)
            }
            layoutParams.width = SizeUtils.dp2px(height)
            layoutParams.height = SizeUtils.dp2px(height)
            imageView.layoutParams = layoutParams
            // The placeholder shows until Glide binds the loaded image.
            imageView.setImageResource(R.drawable.bg_image_holder)
            this.addView(imageView, index)
            val file = ImageStorage.getImageFile(context, image.imageName)
            // No local file: fetch remotely at the view's pixel size.
            if (file == null) {
                val ossImageLoader = BkApp.ossImageLoader
                ossImageLoader.load(
                    image.imageName,
                    layoutParams.width,
                    layoutParams.height,
                    object : OssCallback {

                        override fun onResult(result: GetObjectResult) {
                            // The object stream is read fully and closed by use on the callback's
                            // thread; decoding and binding are then posted to the main thread.
                            val bs = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            BkApp.mainHandler.post {
                                Glide.with(context).load(bs).placeholder(R.drawable.bg_image_holder)
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(SizeUtils.dp2px(4f))
                                    )
                                    .into(imageView)
                            }
                        }

                        override fun onFinished() {
                            // Shows a load-failure toast; the placeholder stays in place.
                            ToastUtils.showShort("加载图片失败")
                        }
                    })
            } else {
                Glide.with(context).load(file).placeholder(R.drawable.bg_image_holder).transform(
                    CenterCrop(),
                    RoundedCorners(SizeUtils.dp2px(4f))
                )
                    .into(imageView)
            }
            // Appended in the same order as the child views, so child index n maps to name n.
            imageNames.add(image.imageName)
        }


        // Listeners are attached after the loop, so imageNames is complete when any image is
        // tapped. Every child is an ImageView because the row was emptied first.
        for (index in 0 until this.childCount) {
            (this.getChildAt(index) as ImageView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ActivityUtils.startActivity(ImageActivity.newIntent(imageNames, index))
                }
            })

        }

    }

}
