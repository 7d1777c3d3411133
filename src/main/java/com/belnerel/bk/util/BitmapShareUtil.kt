/*
 * Builds a shareable report image and stores it. captureRecyclerView renders adapter rows into one
 * tall bitmap, and composeShareImage stacks a header with the current user's avatar and nickname,
 * a summary view and that list bitmap on a white canvas. saveBitmap then writes the result as a
 * JPEG and registers it with the media store. The list bitmap's width sets the final image width,
 * and the header reads BkApp.currUser.
 */
package com.belnerel.bk.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.provider.MediaStore
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.page.BaseActivity
import com.bumptech.glide.Glide
import com.shengyi.bk.R

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * @func bitmap share
 */
object BitmapShareUtil {

    /**
     * Glide's submit().get() blocks until the image is ready, so this waits on the calling thread;
     * any exception leaves the result null.
     */
    private fun loadBitmap(url: String, context: Context): Bitmap? {
        var newBitmap: Bitmap? = null
        try {
            newBitmap = Glide.with(context).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            // a failed download falls back to the caller's default image
        }
        return newBitmap
    }

    /**
     * Needs an adapter, a nonzero view width and start below itemCount, since a zero total height
     * makes createBitmap throw. Fresh holders are created instead of reusing on-screen ones, so
     * every row from start is drawn even if it is scrolled off.
     */
    fun captureRecyclerView(recyclerView: RecyclerView, start: Int): Bitmap {

        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?

        val width = recyclerView.width
        var height = 0

        val itemCount = adapter!!.itemCount
        val holderList = ArrayList<RecyclerView.ViewHolder>()

        // First pass: bind and measure each row at the exact list width with unbounded height,
        // summing the heights for the bitmap size.
        for (i in start until itemCount) {
            val holder = adapter.createViewHolder(recyclerView,
                    adapter.getItemViewType(i))
            holderList.add(holder)

            adapter.bindViewHolder(holder, i)
            holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            height += holder.itemView.measuredHeight

        }

        // Example: 1080 x 20000 px needs 86,400,000 bytes; with a 256 MB heap the limit is about
        // 80,530,637, so scale is sqrt(1.0729) ≈ 1.036 and the bitmap is about 1042 x 19308. The
        // square root shrinks the area by the full ratio.
        var scale = 1f
        val bitmapSize = (width * height).toLong() * 4
        val maxSize = (Runtime.getRuntime().maxMemory() * 0.3).toFloat()
        //如果bitmap的大小大于分配到的最大内存的0.3倍的话，就进行等比例的图像高宽压缩处理
        if (bitmapSize > maxSize) {
            scale = Math.sqrt(bitmapSize.toDouble() / maxSize).toFloat()
        }

        val bitmap = Bitmap.createBitmap((width / scale).toInt(),
                (height / scale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.save()

        val matrix = Matrix()
        matrix.postScale(1f / scale, 1f / scale)
        canvas.setMatrix(matrix)

        val aLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        aLinePaint.color = ColorUtils.getColor(R.color.divider)
        aLinePaint.style = Paint.Style.FILL

        val aPadding = SizeUtils.dp2px(11f).toFloat()

        var top = 0
        // Second pass: each row is laid out at its measured height, drawn shifted down by the
        // running top, and followed by a divider inset 11 dp on both sides at its bottom edge.
        for (i in start until itemCount) {
            val viewHolder = holderList[i - start]

            adapter.bindViewHolder(viewHolder, i)
            val measuredHeight = viewHolder.itemView.measuredHeight
            viewHolder.itemView.layout(0, 0, width,
                    measuredHeight)
            canvas.save()
            canvas.translate(0f, top.toFloat())
            viewHolder.itemView.draw(canvas)
            canvas.restore()

            top += measuredHeight
            canvas.drawLine(aPadding, top.toFloat(),
                    width.toFloat() - aPadding, top.toFloat(), aLinePaint)

        }

        canvas.restore()
        return bitmap
    }

    /**
     * Draws an 80 dp header, then the summary view, then listBitmap; the extra 50 + 87 dp in the
     * height stays white below the list.
     */
    fun composeShareImage(activity: BaseActivity, listBitmap: Bitmap, totalMsgView: View): Bitmap {

        var aPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        var aTitleBitmap: Bitmap? = loadBitmap(BkApp.currUser.icon ?: "", activity)

        var aNickName = BkApp.currUser.nickname
        aNickName = aNickName ?: ""

        if (aTitleBitmap == null) {
            aTitleBitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_touxiang)
        }

        val width = listBitmap.width
        val aContentHeight = totalMsgView.height + SizeUtils.dp2px(80f) + listBitmap.height + SizeUtils.dp2px(50f) + SizeUtils.dp2px(87f)

        val bitmap = Bitmap.createBitmap(width, aContentHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)

        val aTextPrimaryColor = ColorUtils.getColor(R.color.text_primary)
        val aTextSecondColor = ColorUtils.getColor(R.color.text_second)
        val aDivider = ColorUtils.getColor(R.color.divider)

        var aHeight = 0f

        aPaint.color = ColorUtils.getColor(R.color.white)
        canvas.drawRect(RectF(0f, 0f, width.toFloat(), SizeUtils.dp2px(80f).toFloat()), aPaint)

        val aRoundRectLeft = SizeUtils.dp2px(40.3f).toFloat()
        val aRoundRectTop = SizeUtils.dp2px(20.5f).toFloat()
        val aRoundWidth = SizeUtils.dp2px(39.5f).toFloat()
        var newOBTitleBitmap = aTitleBitmap!!

        // The shader scales the avatar by 39.5 dp over its width and moves it to the header
        // offset, so a rounded rect with radius half its side paints it as a circle.
        val matrix = Matrix()
        val aLogoBitmapShader = BitmapShader(newOBTitleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val ratio = (aRoundWidth) / (newOBTitleBitmap.width)
        matrix.postScale(ratio, ratio)
        matrix.postTranslate(aRoundRectLeft,aRoundRectTop)
        aLogoBitmapShader.setLocalMatrix(matrix)

        aPaint.color = aDivider
        aPaint.shader = aLogoBitmapShader

        canvas.drawRoundRect(RectF(aRoundRectLeft,
                aRoundRectTop,
                aRoundRectLeft + aRoundWidth,
                aRoundRectTop + aRoundWidth),
                aRoundWidth / 2f, aRoundWidth / 2f, aPaint)

        aPaint.shader = null

        // The outline keeps the divider color set above, since only the shader was cleared.
        aPaint.style = Paint.Style.STROKE
        aPaint.strokeWidth = 1f
        canvas.drawCircle(aRoundRectLeft + aRoundWidth / 2f,
                aRoundRectTop + aRoundWidth / 2f, aRoundWidth / 2f,
                aPaint)

        aPaint.style = Paint.Style.FILL

        val aTopTextLeft = aRoundRectLeft + aRoundWidth + SizeUtils.dp2px(14.3f).toFloat()
        val aTopTextTop = aRoundRectTop

        aPaint.textSize = SizeUtils.dp2px(14f).toFloat()
        aPaint.color = aTextPrimaryColor

        // fontMetrics is read at 14 dp, so the offsets of both text lines, including the 12 dp
        // one, use the 14 dp ascent and descent.
        val fontMetrics = aPaint.fontMetrics

        canvas.drawText(aNickName, aTopTextLeft,
                aTopTextTop + (Math.abs(fontMetrics.ascent) + fontMetrics.descent),
                aPaint)

        aPaint.textSize = SizeUtils.dp2px(12f).toFloat()
        aPaint.color = aTextSecondColor
        canvas.drawText("生意记账宝报表分享", aTopTextLeft,
                aTopTextTop + (Math.abs(fontMetrics.ascent) + fontMetrics.descent) + (SizeUtils.dp2px(3f) + (Math.abs(fontMetrics.ascent) + fontMetrics.descent)), aPaint)

        canvas.save()

        // aHeight is still 0 here, so the summary view is drawn at y = 80 dp with a divider along
        // its top; it must already be laid out, since its current size is used.
        canvas.translate(0f, aHeight + SizeUtils.dp2px(80f))

        aPaint.color = aDivider

        totalMsgView.draw(canvas)

        canvas.drawLine(0f, 0f, width.toFloat(), 0f, aPaint)

        canvas.restore()

        aHeight = (aHeight + SizeUtils.dp2px(80f) + totalMsgView.height.toFloat())

        canvas.save()

        canvas.translate(0f, aHeight)

        canvas.drawBitmap(listBitmap, 0f, 0f, null)

        canvas.restore()

        return bitmap
    }
    

     /**
      * Writes bmp as a JPEG with quality name (default 90) into the external cache dir, replacing
      * any same-named file, then inserts a copy into the media store and asks the scanner to index
      * the path. Write errors are only printed, and the path is returned either way.
      */
     fun saveBitmap(context: Context, imageName: String?, bmp: Bitmap, name: Int = 90): String {
        val file = File(context.externalCacheDir, imageName)

        //if file exist then delete it
        if (file.exists()) {
            file.delete()
        }

        //create output directory if it doesn't exist
        if (!file.parentFile.exists())
            file.parentFile.mkdirs()

        var out: FileOutputStream? = null

        try {
            out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, name, out)
            out.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtil.close(out)
        }

        val absolutePath = file.absolutePath

        try {
            MediaStore.Images.Media.insertImage(context.contentResolver, absolutePath, imageName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        //ask the media scanner to pick up the saved file
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absolutePath)))

        return absolutePath

    }

}
