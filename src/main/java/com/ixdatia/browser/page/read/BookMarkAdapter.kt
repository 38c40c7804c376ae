/*
 * Shows a list of bookmarks as numbered text rows and reports a tapped bookmark to a callback the
 * caller supplies. setData replaces the rows and setListener sets the callback. Each ViewHolder
 * keeps the bookmark it last bound, so its click handler passes that same object back. The number,
 * title and separator are tinted with one color. The description is appended after them,
 * uncolored, with spaces and line breaks stripped.
 */
package com.ixdatia.browser.page.read

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.BookMarkBean

class BookMarkAdapter(context: Context) : RecyclerView.Adapter<BookMarkAdapter.VH>() {


    private val mContext: Context = context
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * The adapter's own copy of the rows. setData copies the given list in, so later changes to
     * the caller's list don't show until setData is called again.
     */
    private val mDatas: MutableList<BookMarkBean> = ArrayList()
    private var mListener: ((BookMarkBean) -> Unit)? = null


    fun setData(list: List<BookMarkBean>?) {
        // Passing null empties the list rather than keeping the old rows.
        mDatas.clear()
        if (null != list) {
            mDatas.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setListener(l: ((BookMarkBean) -> Unit)?) {
        mListener = l
    }


    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bindData(mDatas[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(mLayoutInflater.inflate(R.layout.item_read_mark, parent, false))

    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var mMarkTv: TextView? = itemView?.findViewById(R.id.tvMarkItem)
        private var mItemData: BookMarkBean? = null

        init {
            itemView?.setOnClickListener(this)
        }

        internal fun bindData(itemData: BookMarkBean?) {
            mItemData = itemData

            mItemData?.let {
                val spanText = SpannableString(
                        (adapterPosition + 1).toString() + ". " + it.title + " : ")
                spanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_coffee)),
                        0, spanText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                mMarkTv?.text = spanText
                if (null != it.desc) {
                    // Full-width spaces, ASCII spaces and newlines are all removed, so a
                    // multi-line description shows as one run of text.
                    mMarkTv?.append(
                            (it.desc)?.replace("　", "")?.replace(" ", "")?.replace("\n", "")
                    )
                }
            }
        }

        override fun onClick(v: View?) {
            mItemData?.let {
                mListener?.invoke(it)
            }
        }
    }
}
