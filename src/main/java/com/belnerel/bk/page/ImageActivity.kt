/*
 * Shows a swipeable full-screen gallery of image paths passed in by intent, opening at a given
 * index, with a "current/total" counter and a button that saves the current image to the photo
 * album. newIntent packs the list and the start index into extras, and onCreate reads them with
 * readIntent before initViews builds the pager from them. Each page is built by the inner adapter.
 * It loads a locally stored copy with Glide, or downloads the bytes through the app's image
 * uploader, and holds the activity's progress dialog open until the load ends. The adapter's
 * setPrimaryItem writes the current page into the photoView field, which downloadImage and
 * saveImageToAlbum read.
 */
package com.belnerel.bk.page

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.listener.OssCallback
import com.belnerel.bk.util.ImageStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.shengyi.bk.R

import kotlinx.android.synthetic.main.activity_image.*

class ImageActivity : BaseActivity() {
    // Paths of every page, in pager order. The field is lateinit and set only by readIntent, so
    // readIntent must run before initViews or the adapter touch it.
    private lateinit var imgList: List<String>
    // Zero-based index of the page to open first. If the extra is missing, readIntent sets it to
    // 1.
    private var position = 0
    private lateinit var adapter:ImagePagerAdapter
    // Page the pager last reported as current, via the adapter's setPrimaryItem. While it is null,
    // downloadImage treats the image as not yet loaded, and saveImageToAlbum saves nothing.
    private var photoView: PhotoView? = null
    companion object{
        private const val PERMISSION_REQUEST_CODE = 0

        /**
         * On API 21 and above, makes the status bar transparent and lays content out behind it.
         * Older versions keep their default bar.
         */
        fun setTransparentStatusBar(activity: Activity) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                activity.window.statusBarColor = Color.TRANSPARENT
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        /**
         * Builds the launch intent from the application context, under the same extra keys that
         * readIntent reads. The list is typed ArrayList so it can travel as a string-list extra.
         */
        fun newIntent(imgList: ArrayList<String>,position: Int):Intent {
            val intent = Intent(BkApp.appContext,ImageActivity::class.java)
            intent.putExtra("PARAM_IMG_LIST",imgList)
            intent.putExtra("PARAM_POSITION",position)
            return intent
        }
    }

    // On API 23 and above without storage-read permission, this requests read and write permission
    // and returns without saving. It first shows an explaining dialog if the system says a
    // rationale is due. Otherwise it saves the current page straight away.
    private fun saveImageToAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val writePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission
                    .READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder(this).setMessage("请授予读取存储卡权限，不然无法读取相册图片")
                        .setPositiveButton("确定") { _, _ ->
                            ActivityCompat.requestPermissions(getActivity(),arrayOf(Manifest.permission
                                .READ_EXTERNAL_STORAGE,Manifest.permission
                                .WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                        }.show()
                } else {
                    ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission
                        .READ_EXTERNAL_STORAGE,Manifest.permission
                        .WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                }
                return
            }
        }

        // The name is the current time in milliseconds plus ".jpg", so two saves in the same
        // millisecond would get the same name.
        val filename = System.currentTimeMillis().toString()+".jpg"
        photoView?.apply {
            ImageStorage.saveToAlbum(this@ImageActivity,this,filename)
        }
        ToastUtils.showShort("保存本地图库成功")
    }

    // With a null intent nothing is set, so imgList stays uninitialized and initViews would fail
    // when it reads it.
    private fun readIntent(intent: Intent?) {
        if (intent==null) return
        imgList = intent.getStringArrayListExtra("PARAM_IMG_LIST")
        position = intent.getIntExtra("PARAM_POSITION",1)
    }

    private fun initViews() {
        setTransparentStatusBar(this)
        findViewById<ViewPager>(R.id.viewpager).let {pager ->
            adapter = ImagePagerAdapter(this,imgList)
            pager.currentItem=position
            pager.adapter = adapter
            // The start index is assigned again after the adapter is attached, so the pager opens
            // on that page once it has pages.
            pager.currentItem = position
            // Keeps up to four pages on each side of the current one alive. Neighbouring images
            // are therefore loaded, with the dialog shown, before the user swipes to them.
            pager.offscreenPageLimit = 4
            // The counter is one-based. Opening at index 0 of 5 images shows "1/5".
            hint.text = String.format("%s/%s", position + 1, imgList.size)
            pager.addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // This parameter shadows the field, so the field keeps the start index while
                    // the counter follows each swipe.
                    hint.text = String.format(
                        "%s/%s", position + 1, imgList.size
                    )
                }
            })
            findViewById<View>(R.id.iv_download).setOnClickListener {
                downloadImage()
            }
        }
    }

    private fun downloadImage() {
        // Saving is allowed only once the current page shows a loaded image.
        if (photoView?.drawable != null) {
            saveImageToAlbum()
        } else {
            ToastUtils.showShort("加载图片中，请稍后")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        // Must come before initViews, which reads imgList and position.
        readIntent(intent)
        initViews()
    }

    // An inner class, so page loads can update the activity's progress dialog.
    inner class ImagePagerAdapter(private val context: Context,private val images: List<String>) : PagerAdapter() {
        private var primaryContainer: ViewGroup?= null

        /**
         * The page key is the page view itself (see instantiateItem), so removing that object
         * removes the page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * Keys are the page views themselves, so an identity check matches a view to its key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Inflates one page, starts its image load, adds the page to the container and returns the
         * page view as its key. Tapping anywhere on the page closes the activity.
         */
        @SuppressLint("InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if (primaryContainer==null) primaryContainer=container
            val itemView = LayoutInflater.from(context).inflate(R.layout.view_image_page_item,container,false)
            val photoView = itemView.findViewById<PhotoView>(R.id.photo_view)
            val displayPath = images[position]
            // Every created page shows the dialog. The load dismisses it when it ends.
            showDialog("图片加载中...")
            // Use the locally cached file if present, otherwise fetch the bytes from OSS
            val file = ImageStorage.getImageFile(BkApp.appContext, displayPath)
            if (file !=null) {
                // Both listeners return false, so Glide still puts the result or error into the
                // view itself. Either outcome dismisses the dialog.
                Glide.with(photoView).load(file).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean
                    ): Boolean {
                        ToastUtils.showShort("加载图片失败了,请重试")
                        dismissProgressDialog()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        dismissProgressDialog()
                        return false
                    }
                }).into(photoView)
            } else {
                BkApp.imageUploader.downloadImage(
                    displayPath,object : OssCallback {
                        override fun onResult(result: GetObjectResult) {
                            // Reads the whole object into memory on the callback's thread. `use`
                            // closes the stream even when reading throws.
                            val byteArray: ByteArray? = result.getObjectContent().use { IOUtils.readStreamAsBytesArray(it) }
                            // Glide and the dialog need the main thread. The load is skipped once
                            // the activity is finishing or destroyed.
                            runOnUiThread { if (isFinishing || isDestroyed) return@runOnUiThread
                                Glide.with(photoView).load(byteArray).listener(object :
                                RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    ToastUtils.showShort("加载图片失败了,请重试")
                                    dismissProgressDialog()
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    dismissProgressDialog()
                                    return false
                                }
                            }).into(photoView) }
                        }

                        // Treated as a failure: it shows the retry toast and dismisses the dialog,
                        // but only while the activity is not destroyed.
                        override fun onFinished() {
                            ToastUtils.showShort("加载图片失败了,请重试")
                            runOnUiThread { if (!isDestroyed) dismissProgressDialog() }
                        }
                    }
                )
            }
            container.addView(itemView)

            itemView.setOnClickListener {
                finish()
            }
            return itemView
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // Records the object the pager reports as the current page, which downloadImage and
            // saveImageToAlbum then use.
            photoView = obj as PhotoView
        }

    }
}
