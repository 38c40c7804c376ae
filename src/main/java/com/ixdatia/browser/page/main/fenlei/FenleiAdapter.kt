/*
 * Lays out novel categories in a four-column grid, with each top-level category as a full-width
 * title row followed by its sub-categories two to a row. setData flattens the category list into
 * the XList, handing it each title and then each child list under consecutive counts.
 * getItemViewType and the span lookup both take that count modulo 2 to pick the row's layout and
 * width. The sub-category holders show a name, cover and tint, and open TagActivity when clicked.
 */
package com.ixdatia.browser.page.main.fenlei

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.NovelCategorys
import com.ixdatia.browser.page.tag.TagActivity
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

/**
 * The constructor installs its own GridLayoutManager on rv so the span lookup can read this
 * adapter's mData; mContext must be an Activity because the click handlers cast it.
 */
class FenleiAdapter(private val mContext: Context, rv: RecyclerView) : RecyclerView.Adapter<FenleiAdapter.BaseVH>() {

    private val mData = XList()

    private val mLayoutInflater: LayoutInflater

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
        val layoutManager = GridLayoutManager(mContext, GRID_SPAN)
        // Sub-category items (odd types) take half a row, titles take the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With GRID_SPAN 4, an odd type spans 2 columns, so two sub-categories share a
                // row, while an even type spans all 4.
                return if (mData.getType(position) % CATE_COUNT != 0) GRID_SPAN / 2 else GRID_SPAN
            }
        }
        rv.setLayoutManager(layoutManager)
    }

    fun setData(list: List<NovelCategorys.NovelCategory>?) {
        // Clearing first keeps rows from an earlier call out of the list; a null list leaves the
        // grid empty but still notifies.
        mData.clearWithMeta()
        if (list != null) {
            val size = list.size
            // Starting at -1 gives the first title count 0 and its children 1, then the next title
            // 2 and its children 3, so titles are always even and child lists always odd.
            var count = -1
            for (i in 0 until size) {
                val cate = list[i]

                mData.replace(++count, mutableListOf(cate.name))
                // Only children of these three fixed category names get a colour assigned here;
                // children of any other category keep whatever colour they already carry, which
                // DataVH later parses for its background.
                if (cate.name == "男生分类") {
                    for (i in cate.child.indices) {
                        cate.child?.get(i)?.color = "#D6141756"
                    }
                } else if (cate.name == "女生分类") {
                    for (i in cate.child.indices) {
                        cate.child?.get(i)?.color = "#D6E8689B"
                    }
                } else if (cate.name == "出版") {
                    for (i in cate.child.indices) {
                        cate.child?.get(i)?.color = "#D6E8AD68"
                    }
                }
                // The whole child list goes in under a single count, so every child in it shares
                // that odd type.
                mData.replace(++count, cate.child)

            }
        }
        // The whole set is refreshed because any rebuild can shift every position.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // The result is 0 for title counts and 1 for child counts, which selects TitleVH or
        // DataVH.
        when (viewType % CATE_COUNT) {
            0 -> {
                val view = mLayoutInflater.inflate(R.layout.item_cate_title, parent, false)
                return TitleVH(view)
            }
            1 -> {
                val view1 = mLayoutInflater.inflate(R.layout.item_subcate, parent, false)
                return DataVH(view1)
            }
            else -> {
                val view2 = mLayoutInflater.inflate(R.layout.item_subcate_2, parent, false)
                return DataVH2(view2)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        // The item is asserted non-null, and each holder casts it to the type its row expects.
        holder.bindData(mData.get(position)!!)
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(o: Any)
    }

    inner class TitleVH(itemView: View) : BaseVH(itemView) {
        var mTitleTv: TextView?

        init {
            mTitleTv = itemView.findViewById<View>(R.id.tv_cate_title) as TextView?
        }

        override fun bindData(o: Any) {
            if (o is String) {
                // Anything that is not a String leaves the previous text in place.
                mTitleTv?.setText(o)
            }
        }
    }

    inner class DataVH(itemView: View) : BaseVH(itemView), View.OnClickListener {

        private var mSubCateTv: TextView

        private var mBookCover1: SimpleDraweeView
        private val childCateTv: TextView
        private val view: View


        var mItemData: NovelCategorys.SubNovelCategory? = null
        var color = ""

        init {
            mSubCateTv = itemView.findViewById<View>(R.id.tv_sub_cate) as TextView

            childCateTv = itemView.findViewById<View>(R.id.childCateTv) as TextView

            mBookCover1 = itemView.findViewById<View>(R.id.iv_book_cover_1) as SimpleDraweeView

            view = itemView.findViewById<View>(R.id.view_bg) as View

            itemView.setOnClickListener(this)
        }

        override fun bindData(o: Any) {
            mItemData = o as NovelCategorys.SubNovelCategory?
            mSubCateTv.setText(mItemData!!.name)
            // For example, a third list of five entries shows the first three cate_name values
            // separated by two spaces, and a single entry shows only that name.
            if (mItemData?.third != null && mItemData?.third?.size!! > 2) {
                childCateTv.text = mItemData?.third!![0]?.cate_name + "  " + mItemData?.third!![1]?.cate_name + "  " + mItemData?.third!![2]?.cate_name
            } else if (mItemData?.third != null && mItemData?.third?.size!! > 1) {
                childCateTv.text = mItemData?.third!![0]?.cate_name + "  " + mItemData?.third!![1]?.cate_name
            } else if (mItemData?.third != null && mItemData?.third?.size!! > 0) {
                childCateTv.text = mItemData?.third!![0]?.cate_name
            } else {
                // A null or empty third list clears the text so a recycled holder does not keep
                // the earlier names.
                childCateTv.text = ""
            }

            var size = 0
            if (mItemData!!.cover != null) {
                size = mItemData!!.cover!!.size
            }
            // An empty string is passed when there is no cover, so a recycled view still gets a
            // new load call.
            if (size > 0) {
                ImgLoader.loadBookCover(mBookCover1, mItemData!!.cover!![0])
            } else {
                ImgLoader.loadBookCover(mBookCover1, "")
            }
            // The colour is the one assigned in setData for the three named categories.
            view.setBackgroundColor(Color.parseColor(mItemData?.color))



        }

        override fun onClick(v: View) {
            if (mItemData != null) {
                // The click is recorded under MAIN_CATE with the category name before TagActivity
                // opens with the id and name.
                XsApp.getInstance().statisticsClick(Statistics.MAIN_CATE, mItemData!!.name)
                TagActivity.invoke(mContext as Activity, mItemData!!.id, mItemData!!.name)
            }
        }
    }

    inner class DataVH2(itemView: View) : BaseVH(itemView), View.OnClickListener {

        var mSubCateTv: TextView
        var mBookCover: SimpleDraweeView
        var mItemData: NovelCategorys.SubNovelCategory? = null


        init {
            mSubCateTv = itemView.findViewById<View>(R.id.tv_sub_cate) as TextView
            mBookCover = itemView.findViewById<View>(R.id.iv_book_cover) as SimpleDraweeView
            itemView.setOnClickListener(this)
        }

        override fun bindData(o: Any) {
            mItemData = o as NovelCategorys.SubNovelCategory?
            mSubCateTv.setText(mItemData!!.name)
            // This passes the first cover, or null when the cover list is null.
            ImgLoader.loadBookCover(mBookCover, mItemData?.cover?.get(0))
        }

        override fun onClick(v: View) {
            if (mItemData != null) {
                // Unlike DataVH, this opens TagActivity without recording a statistics click.
                TagActivity.invoke(mContext as Activity, mItemData!!.id, mItemData!!.name)
            }
        }
    }

    companion object {

        /**
         * CATE_COUNT is the divisor for view types, and GRID_SPAN is the column count of the grid.
         */
        private val CATE_COUNT = 2
        private val GRID_SPAN = 4
    }
}
