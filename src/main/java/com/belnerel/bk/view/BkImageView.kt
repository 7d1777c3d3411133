package com.belnerel.bk.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.LruCache
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/**
 * ImageView that shows the app's icons by drawable name (bill types, accounts, covers). Loaded
 * icons are kept in a memory cache shared by all instances; an ImageState shows an icon tinted in
 * one colour, e.g. white on a selected cell.
 */
class BkImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var imageState: ImageState? = null

    /**
     * An unknown or empty name clears the image.
     */
    fun setImageName(name: String?) {
        setImageDrawable(loadIcon(context, name))
    }

    fun setImageState(state: ImageState) {
        imageState = state
        val drawable = loadIcon(context, state.icon)
        val tint = state.tint
        if (drawable != null && tint != null) {
            drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN)
        }
        setImageDrawable(drawable)
    }

    /**
     * Drops the tint of an earlier ImageState; the next setImageName shows the icon's own colours.
     */
    fun resetImageState() {
        imageState = null
        clearColorFilter()
    }

    class ImageState {
        internal var icon: String? = null
        internal var tint: Int? = null

        fun setIconName(name: String?) {
            icon = name
        }

        /**
         * A colour string such as "#ffffff".
         */
        fun setColor(color: String) {
            tint = Color.parseColor(color)
        }
    }

    companion object {
        private val iconCache = LruCache<String, Drawable.ConstantState>(128)

        fun clearMemoryCache() {
            iconCache.evictAll()
        }

        private fun loadIcon(context: Context, name: String?): Drawable? {
            if (name.isNullOrEmpty()) {
                return null
            }
            val cached = iconCache.get(name)
            if (cached != null) {
                return cached.newDrawable(context.resources)
            }
            val id = context.resources.getIdentifier(name, "drawable", context.packageName)
            if (id == 0) {
                return null
            }
            val drawable = ContextCompat.getDrawable(context, id) ?: return null
            drawable.constantState?.let { iconCache.put(name, it) }
            return drawable
        }
    }
}
