/*
 * Lists local documents in a RecyclerView with name filtering and multi-selection. The full list
 * kept by setData is filtered by the current query into the displayed list, and each search or new
 * data set clears the selection. Tapping a row toggles its bean in the selection and rebinds all
 * rows, and binding colours the matched part of the name and shows the selected or unselected
 * icon.
 */
package com.ixdatia.browser.page.localbook

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.DocBean

class LocalBookAdapter(internal var context: Context) : RecyclerView.Adapter<LocalBookAdapter.TopViewHolder>() {

    /**
     * Rows currently shown: the subset of mOriginDatas that matches mSearchContent.
     */
    private val mDatas = mutableListOf<DocBean>()
    private val mOriginDatas = mutableListOf<DocBean>()
    /**
     * Membership is checked with contains, so selection follows DocBean equality rather than
     * position.
     */
    private val mSelectedDatas = mutableListOf<DocBean>()
    private var mSearchContent: String? = null
    fun setData(list: List<DocBean>?) {
        mOriginDatas.clear()
        list?.run { mOriginDatas.addAll(list) }
        // Re-applies the last query so the filter survives a data refresh; this also clears the
        // selection.
        doSearch(mSearchContent)
    }

    fun doSearch(q: String?) {
        mSearchContent = q
        mDatas.clear()
        mSelectedDatas.clear()
        mSearchContent.let {
            // An empty or null query shows everything; otherwise matching is a case-insensitive
            // substring test, e.g. query "ab" finds "xABy" at index 1, and beans with a null name
            // give -1 and are dropped.
            if (TextUtils.isEmpty(it)) mDatas.addAll(mOriginDatas) else {
                mOriginDatas.forEach { bean ->
                    val index = bean.name?.indexOf(it!!, 0, true) ?: -1
                    if (index >= 0) mDatas.add(bean)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a copy so callers can change it without affecting the adapter's selection.
     */
    fun getSelectedDatas(): MutableList<DocBean> {
        val list = mutableListOf<DocBean>()
        list.addAll(mSelectedDatas)
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_localbook, parent, false)
        return TopViewHolder(view)
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: TopViewHolder, position: Int) {
        holder.run {
            bindData(mDatas[position])
        }
    }

    inner class TopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            mItemData?.run {
                // Toggle, then refresh every row so the check icons match the selection.
                if (mSelectedDatas.contains(this)) mSelectedDatas.remove(this) else mSelectedDatas.add(this)
                notifyDataSetChanged()
            }
        }

        init {
            itemView.setOnClickListener(this)
        }

        var mItemData: DocBean? = null
        var mLocalBookNameTv: TextView? = itemView.findViewById<TextView>(R.id.tv_localbook_name)
        var mLocalBookSizeTv: TextView? = itemView.findViewById<TextView>(R.id.tv_localbook_size)
        var mSelectedIv: ImageView? = itemView.findViewById<ImageView>(R.id.iv_selected)

        fun bindData(data: DocBean?) {
            mItemData = data
            mItemData?.run {
                var str: CharSequence? = name
                try {
                    if (!TextUtils.isEmpty(mSearchContent) && !TextUtils.isEmpty(name)) {
                        // Only the first match is coloured: for name "xABy" and query "ab" the
                        // span covers indices 1 until 3.
                        val index = name?.indexOf(mSearchContent!!, 0, true) ?: -1
                        if (index >= 0) {
                            val span = ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.text_color_red, context.theme))
                            val sp = SpannableString(name)
                            sp.setSpan(span, index, index + mSearchContent!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            str = sp
                        }
                    }
                } catch (e: Exception) {
                }
                // If building the span throws, str stays the plain name.
                mLocalBookNameTv?.text = str
                mLocalBookSizeTv?.text = sizeStr
                if (mSelectedDatas.contains(this)) mSelectedIv?.setImageResource(R.drawable.cache_select) else mSelectedIv?.setImageResource(R.drawable.cache_unselect)
            }
        }
    }
}
