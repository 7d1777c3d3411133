/*
 * Builds drawables for the UI. It loads named drawable resources through a cache of resource IDs,
 * and it makes GradientDrawable shapes whose corner radius and stroke width are given in dp and
 * converted to px with SizeUtils. The color always comes from a color resource resolved against
 * the given context.
 */
package com.belnerel.bk.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.belnerel.bk.BkApp

object ShapeDrawables {

    val instance: ShapeDrawables get() = this

    /**
     * Maps a resource name to its looked-up ID and is filled only on successful lookups.
     */
    private val drawableIdCache: MutableMap<String, Int> = HashMap()

    /**
     * 根据名称获取 drawable，并缓存资源 ID 以减少多次查找。
     *
     * @param name drawable 资源的名称
     * @return 对应的 drawable，找不到时返回 null
     */
    fun getDrawableByName(name: String?): Drawable? {
        // A null or empty name returns null before any lookup.
        if (name == null || name == "") {
            return null
        }
        var drawableId = drawableIdCache[name]
        val resources = BkApp.appContext.resources
        if (drawableId == null) {
            drawableId = resources.getIdentifier(name, "drawable", BkApp.appContext.packageName)
            // ID 0 means no drawable has that name. Misses are not cached, so an unknown name
            // repeats getIdentifier on every call.
            if (drawableId == 0) {
                return null
            }
            drawableIdCache[name] = drawableId
        }
        // The drawable is loaded with no theme.
        return resources.getDrawable(drawableId, null)
    }

    /**
     * Gives a filled shape with all four corners rounded and no stroke.
     */
    fun createRoundedDrawable(context: Context, @ColorRes colorResId: Int, cornerRadius: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(ContextCompat.getColor(context, colorResId))
        drawable.setCornerRadius(SizeUtils.dp2px(cornerRadius.toFloat()).toFloat())
        return drawable
    }

    /**
     * Gives an outline only: the color goes to the stroke and no fill color is set.
     */
    fun createStrokedDrawable(context: Context, @ColorRes colorResId: Int, cornerRadius: Int, strokeWidthDp: Float): GradientDrawable {
        val drawable = GradientDrawable()
        val strokeWidthPx = SizeUtils.dp2px(strokeWidthDp)
        drawable.setStroke(strokeWidthPx, ContextCompat.getColor(context, colorResId))
        drawable.setCornerRadius(SizeUtils.dp2px(cornerRadius.toFloat()).toFloat())
        return drawable
    }


    // roundedCorners: 16 左侧圆角, 17 右侧圆角, 18 顶部圆角, 19 底部圆角
    fun createPartiallyRoundedDrawable(context: Context, @ColorRes colorResId: Int, cornerRadius: Int, roundedCorners: Int): GradientDrawable {
        val drawable = GradientDrawable()

        drawable.setColor(ContextCompat.getColor(context, colorResId))
        val radius = SizeUtils.dp2px(cornerRadius.toFloat()).toFloat()

        // GradientDrawable reads radii as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left. So 16 rounds top-left and bottom-left (the left side), and 18 rounds the
        // two top corners.
        val radii = when (roundedCorners) {
            16 -> floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            17 -> floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            18 -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            19 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            else -> null
        }
        // For any roundedCorners value other than 16 to 19, radii is null.
        drawable.cornerRadii = radii

        return drawable
    }


    // roundedCorners: 16 左侧圆角, 17 右侧圆角, 18 顶部圆角, 19 底部圆角
    fun createStrokedPartiallyRoundedDrawable(context: Context, @ColorRes colorResId: Int, cornerRadius: Int, strokeWidth: Int, roundedCorners: Int): GradientDrawable {
        val drawable = GradientDrawable()

        // Unlike createStrokedDrawable, the stroke width here is an Int dp value, and the color is
        // applied only to the stroke.
        val strokeWidthPx = SizeUtils.dp2px(strokeWidth.toFloat())
        drawable.setStroke(strokeWidthPx, ContextCompat.getColor(context, colorResId))

        val radius = SizeUtils.dp2px(cornerRadius.toFloat()).toFloat()
        val radii = when (roundedCorners) {
            16 -> floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            17 -> floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            18 -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            19 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            else -> null
        }
        drawable.cornerRadii = radii

        return drawable
    }
}
