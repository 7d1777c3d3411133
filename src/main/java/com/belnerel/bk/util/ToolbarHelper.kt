/*
 * Keeps one toolbar layout in a shared field; bindToolbar or setToolbarView stores it, and the
 * title and subtitle methods look up child views on whichever toolbar was set last, doing nothing
 * before one is set.
 */
package com.belnerel.bk.util

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnerel.bk.page.BaseActivity
import com.shengyi.bk.R

/**
 * @func toolbar helper
 */
object ToolbarHelper {

    val instance: ToolbarHelper get() = this

    private  var obToolbar:RelativeLayout? = null

    fun setToolbarView(toolbar:RelativeLayout?){
        obToolbar = toolbar
    }

    fun setTitle(title:String){
        obToolbar?.findViewById<TextView>(R.id.main_title)?.text = title
    }

    fun setSubTitleListener(listener: OnActionListener){
        obToolbar?.findViewById<TextView>(R.id.sub_title)?.setOnClickListener(SubTitleClickListener(listener))
    }

    /**
     * Setting text also forces the subtitle visible, so one call is enough to show it.
     */
    fun setSubTitle(title:String){
        val subTitle = obToolbar?.findViewById<TextView>(R.id.sub_title)
        subTitle?.visibility = View.VISIBLE

        subTitle?.text = title
    }

    interface OnActionListener{
        fun onAction()
    }

    private class SubTitleClickListener(private val listener: OnActionListener):View.OnClickListener{
        override fun onClick(v: View) {
            listener.onAction()
        }
    }

    private class BackClickListener(private val activity:BaseActivity):View.OnClickListener{
        override fun onClick(v: View) {
            activity.onBackPressed()
        }

    }

    /**
     * Also replaces the stored toolbar; the layout must contain R.id.back, whose click calls the
     * activity's onBackPressed.
     */
    fun bindToolbar(activity:BaseActivity, toolbar: RelativeLayout) {
        obToolbar = toolbar

        val obBack = toolbar.findViewById<ImageView>(R.id.back)
        obBack.setOnClickListener(BackClickListener(activity))
    }
}
