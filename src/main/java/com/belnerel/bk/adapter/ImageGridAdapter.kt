/*
 * Grid of attached images, with a leading camera cell while canAddImage is true. Each image loads
 * from a local cached file when ImageStorage returns one; otherwise the OSS loader fetches its
 * bytes, which are handed to Glide on the main thread. Clicks go to an ImageActionListener: add
 * from the camera cell, and preview or delete from an image cell, with the camera offset
 * subtracted to find the images index. Cells are square, with their size worked out from the
 * parent's width.
 */
package com.belnerel.bk.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.table.Image
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.belnerel.bk.util.LoginNavigator
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shengyi.bk.R

class ImageGridAdapter(private val activity: Activity,
                       private val spacing: Int,
                       private val spanCount: Int,
                       private val placeholderResId: Int = R.drawable.bg_img_camera_color_def)
    : RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder>() {

    /**
     * When true, position 0 is the camera cell and images[i] sits at position i + 1.
     */
    private var canAddImage = true
    private val images = ArrayList<Image>()
    private var listener: ImageActionListener<Image>? = null
    /**
     * Set by setItemSize and passed as the requested width and height for OSS loads.
     */
    private var imageHeight = 0

    /**
     * Divides the width left after padding and gaps by spanCount, with integer division. For
     * example, width 1080, padding 32 + 32, spacing 10 and 4 spans give (1080 - 64 - 30) / 4 =
     * 246. The cast requires a GridLayoutManager on the RecyclerView.
     */
    private fun setItemSize(parent: ViewGroup, itemView: View) {
        val lp = itemView.layoutParams as GridLayoutManager.LayoutParams
        val width = parent.measuredWidth
        val paddings = parent.paddingLeft + parent.paddingRight
        val spacings = spacing * (spanCount - 1)
        val newHeight = (width - paddings - spacings) / spanCount
        lp.height = newHeight
        itemView.layoutParams = lp

        imageHeight = newHeight
    }

    fun clearImages() {
        images.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (canAddImage) images.size + 1 else images.size

    override fun getItemViewType(position: Int): Int {
        if (!canAddImage) {
            return TYPE_ITEM_NOR
        }
        return if (images.isEmpty() || position == 0) TYPE_ITEM_ADD else TYPE_ITEM_NOR
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM_NOR) {
            holder.cameraView.visibility = View.GONE
            holder.deleteView.visibility = View.VISIBLE
            holder.deleteLayout.visibility = View.VISIBLE

            // Removes the camera cell's offset to get the index into images.
            val pos = if (canAddImage) position - 1 else position
            val imageEntity = images[pos]
            // The tag records which image this holder shows. A late OSS result for a recycled
            // holder then fails the check in the posted block and is dropped.
            holder.imageView.setTag(R.id.image, imageEntity.imageName)

            val cacheFile = ImageStorage.getImageFile(
                activity, imageEntity.imageName)

            if (cacheFile == null) {
                BkApp.ossImageLoader
                    .load(imageEntity.imageName, imageHeight, imageHeight, object : OssCallback {
                        override fun onResult(result: com.alibaba.sdk.android.oss.model.GetObjectResult) {
                            // The bytes are read on the callback's thread, and only the Glide call
                            // is posted to the main handler, because Glide's into must run on the
                            // main thread.
                            val bytes = result.getObjectContent().use { com.alibaba.sdk.android.oss.common.utils.IOUtils.readStreamAsBytesArray(it) }
                            val uiHandler = BkApp.mainHandler
                            uiHandler.post {
                                if (holder.imageView.getTag(R.id.image) != imageEntity.imageName) return@post
                                com.bumptech.glide.Glide.with(activity)
                                    .load(bytes)
                                    .placeholder(R.drawable.bg_image_holder)
                                    .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
                                    .into(holder.imageView)
                            }
                        }

                        // Shows the load-failed toast; no image is set on the holder here.
                        override fun onFinished() {
                            ToastUtils.showShort("图片加载失败")
                        }
                    })
            } else {
                com.bumptech.glide.Glide.with(activity)
                    .load(cacheFile)
                    .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
                    .into(holder.imageView)
            }
        } else {
            holder.cameraView.visibility = View.VISIBLE
            holder.deleteView.visibility = View.GONE
            holder.deleteLayout.visibility = View.GONE

            // Clears the tag so that a pending OSS result for an image this holder used to show is
            // not drawn over the camera cell.
            holder.imageView.setTag(R.id.image, null)
            holder.imageView.setImageResource(placeholderResId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.view_image_item, parent, false)
        setItemSize(parent, view)
        val holder = ImageViewHolder(view)
        // Listeners are set once per holder at creation, by view type, since RecyclerView reuses a
        // holder only for cells of the same type.
        if (viewType == TYPE_ITEM_ADD) {
            holder.itemView.setOnClickListener {
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(activity)
                } else {
                    // With MAX_IMAGE_SIZE images already present, the listener is not called and a
                    // toast is shown instead.
                    if (images.size >= MAX_IMAGE_SIZE) {
                        ToastUtils.showShort("最多可添加${MAX_IMAGE_SIZE}张图片哦~")
                        return@setOnClickListener
                    }
                    listener?.onAddClicked()
                }
            }
        } else if (viewType == TYPE_ITEM_NOR) {
            holder.imageView.setOnClickListener {
                var pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.also {
                    // Same camera offset as in onBindViewHolder.
                    if (canAddImage) {
                        pos -= 1
                    }
                    val image = images[pos]
                    it.onPreviewClicked(image)
                }
            }
            holder.deleteLayout.setOnClickListener {
                var pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.also {
                    if (canAddImage) {
                        pos -= 1
                    }
                    val image = images[pos]
                    it.onDeleteClicked(image)
                }
            }
        }

        return holder
    }

    /**
     * The image must be in images. The notified position adds 1 for the camera cell, so removing
     * images[0] notifies position 1.
     */
    fun removeImage(image: Image) {
        val position = images.indexOf(image)
        images.removeAt(position)
        notifyItemRemoved(position + 1)
    }

    /**
     * Returns the backing list itself, so later adds and removals show through it.
     */
    fun getImageList(): List<Image> {
        return images
    }

    fun setListener(listener: ImageActionListener<Image>) {
        this.listener = listener
    }

    /**
     * Only the current count is checked against MAX_IMAGE_SIZE before adding.
     */
    fun addImages(imgList: List<Image>, append: Boolean) {
        if (images.size >= MAX_IMAGE_SIZE) {
            return
        }

        if (append) {
            images.addAll(imgList)
            // the add cell sits before the images when adding is allowed
            notifyItemRangeInserted(images.size - imgList.size + (if (canAddImage) 1 else 0), imgList.size)
        } else {
            images.clear()
            images.addAll(imgList)
            notifyDataSetChanged()
        }
    }

    /**
     * onDeleteClicked is declared nullable, but this adapter always passes an image from images.
     */
    interface ImageActionListener<T> {
        fun onAddClicked()
        fun onPreviewClicked(item: T)
        fun onDeleteClicked(item: T?)
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val deleteView: ImageView = itemView.findViewById(R.id.delete)
        val cameraView: ImageView = itemView.findViewById(R.id.camera)
        val deleteLayout: View = itemView.findViewById(R.id.delete_layout)
    }

    companion object {
        const val TYPE_ITEM_NOR = 0
        const val TYPE_ITEM_ADD = 1

        /**
         * Limit checked when the camera cell is clicked and at the start of addImages.
         */
        const val MAX_IMAGE_SIZE = 4
    }

}
