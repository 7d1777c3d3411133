/*
 * Stores app images under their names in a files subdirectory and passes camera captures through
 * one stored path. takePicture creates the target file and records its path. After the camera
 * returns, the caller reads that path with getPhotoPath and can pass it to saveImage, which
 * re-encodes it as JPEG into the directory where getImageFile looks.
 */
package com.belnerel.bk.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * 本地图片缓存：按图片名存放在 files/images 下，拍照的临时文件在 cache 下
 */
object ImageStorage {

    val instance: ImageStorage get() = this

    /**
     * 拍照的请求码，由各页面的 onActivityResult 处理
     */
    private const val REQUEST_TAKE_PICTURE = 528

    /**
     * Shared by every caller and replaced by each takePicture, so a second capture before the
     * first result is read loses the first path.
     */
    private var photoPath: String? = null

    private fun imageDir(context: Context): File {
        val dir = File(context.filesDir, "images")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 缓存中的图片文件，不存在时返回 null
     */
    fun getImageFile(context: Context, imageName: String?): File? {
        if (imageName.isNullOrEmpty()) {
            return null
        }
        val file = File(imageDir(context), imageName)
        return if (file.exists()) file else null
    }

    /**
     * 把选取或拍摄的图片压缩后以 imageName 存进缓存
     */
    fun saveImage(context: Context, srcPath: String, imageName: String) {
        // A source that cannot be decoded leaves the store unchanged; an existing image of the
        // same name is overwritten.
        val bitmap = BitmapFactory.decodeFile(srcPath) ?: return
        FileOutputStream(File(imageDir(context), imageName)).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
    }

    /**
     * 打开相机，照片写到 getPhotoPath() 指向的文件
     */
    fun takePicture(activity: Activity) {
        // Named by the current time in milliseconds, in the external cache when there is one and
        // the internal cache otherwise.
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "${System.currentTimeMillis()}.jpg")
        photoPath = file.absolutePath
        val uri = FileProvider.getUriForFile(activity, "com.shengyi.bk.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE)
    }

    fun getPhotoPath(): String? = photoPath

    /**
     * 把 ImageView 正在显示的图片存进系统相册
     */
    fun saveToAlbum(context: Context, imageView: ImageView, fileName: String) {
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap ?: return
        MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, fileName, null)
    }
}
