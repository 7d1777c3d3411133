/*
 * Shows a list of TextData rows in a RecyclerView, one TextView per row, styled by the row's
 * textType. setDataList replaces the rows. getItemViewType returns textType, and onBindViewHolder
 * then chooses typeface, size and colour from it. A row whose text contains a given string
 * resource is shown as a span built from that string, with its tail clickable to open WebActivity.
 */
package com.belnerel.bk.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.db.TextData
import com.belnerel.bk.page.WebActivity
import com.shengyi.bk.R

class TextAdapter(val context: Context) : RecyclerView.Adapter<TextAdapter.TextViewHolder>() {
    companion object {
        /**
         * 大标题
         */
        const val TYPE_MAIN_TITLE = 0

        /**
         * 标题
         */
        const val TYPE_TITLE_2 = 1

        /**
         * 小标题
         */
        const val TYPE_TITLE_3 = 2

        /**
         * 默认正文
         */
        const val TYPE_TEXT_4 = 3
    }

    /**
     * Filled only by setDataList, which copies the caller's elements in, so later changes to the
     * caller's list do not reach the adapter.
     */
    private val dataList = arrayListOf<TextData>()

    /**
     * Read from the application context on first bind, not from the adapter's context.
     */
    private val umengSdkPrivacyUrl by lazy {
        BkApp.appContext.resources.getString(R.string.privacy_agreement_sub_title_umeng_5_content)
    }

    /**
     * Clears before adding, so the old rows are replaced rather than extended;
     * notifyDataSetChanged then redraws every row.
     */
    fun setDataList(dataList: ArrayList<TextData>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val textContent = dataList[position].textContent
        // In this case the TextView shows only the resource string, split and spanned below, and
        // not the rest of textContent.
        if (textContent.contains(umengSdkPrivacyUrl)) {
            // The string must be at least 8 characters or substring throws. For a 20-character
            // string, s1 is characters 0 to 7 and b is characters 8 to 19.
            val s1 = umengSdkPrivacyUrl.substring(0, 8)
            val b = umengSdkPrivacyUrl.substring(8, umengSdkPrivacyUrl.length)
            // The colour and click span are set after append(b), so SpanUtils applies them to b
            // only; s1 stays plain.
            SpanUtils.with(holder.textView)
                    .append(s1)
                    .append(b)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_third))
                    .setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            context.startActivity(WebActivity.newIntent(b, "友盟SDK隐私政策"))
                        }

                        // Overrides the default link paint so the clickable part keeps the same
                        // colour as its foreground span and is underlined.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ColorUtils.getColor(R.color.text_third)
                            ds.isUnderlineText = true
                        }
                    })
                    .create()
        } else {
            holder.textView.text = textContent
        }
        // Style is set on every bind because holders are recycled and would keep the previous
        // row's typeface and size; a textType outside the four constants leaves whatever style the
        // holder had.
        when (getItemViewType(position)) {
            TYPE_MAIN_TITLE -> {
                holder.run {
                    textView.typeface = Typeface.DEFAULT_BOLD
                    // setTextSize(float) takes sp: main title 26sp bold, then monospace at 13, 18
                    // and 15sp for the other three types.
                    textView.textSize = 26f
                    textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
                }
            }
            TYPE_TITLE_2 -> {
                holder.run {
                    textView.typeface = Typeface.MONOSPACE
                    textView.textSize = 13f
                    textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
                }
            }
            TYPE_TITLE_3 -> {
                holder.run {
                    textView.typeface = Typeface.MONOSPACE
                    textView.textSize = 18f
                    textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
                }
            }
            TYPE_TEXT_4 -> {
                holder.run {
                    textView.typeface = Typeface.MONOSPACE
                    textView.textSize = 15f
                    textView.setTextColor(ColorUtils.getColor(R.color.text_primary))
                }
            }
        }
    }

    /**
     * Every view type inflates the same layout; types differ only in the styling applied at bind
     * time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_text_item, parent, false)
        return TextViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int): Int = dataList[position].textType

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
    }
}
