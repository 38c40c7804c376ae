/*
 * Turns one Jingxuan response into the rows of a sectioned RecyclerView list. setData stores the
 * response in mOrigin, clears mData and runs one init method per section. Each init method writes
 * a title, a capped slice of books and usually a footer, using view types built from its group
 * number. A click on a refresh title calls loopList on that section's list in the stored mOrigin,
 * re-runs the section's init method and refreshes the rows after the title.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.jingxuan

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.GetJingxuanResp
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBaseRvAdapter

class JingxuanAdapter(context: Context, rv: RecyclerView) : ScBaseRvAdapter(context, rv) {

    /**
     * Kept after setData so that title clicks can rebuild a section from the same response.
     */
    private var mOrigin: GetJingxuanResp.Jingxuan? = null

    // View types are the group id plus the base adapter's type offset
    private val GROUP_WEEK = 1
    /**
     * Group numbers run from 1 to 5, so any two TYPE_ offsets must differ by at least 5 or sums
     * from different groups collide; offsets 10 and 12, for instance, give 3+10 == 1+12.
     */
    private val TITLE_WEEK = GROUP_WEEK + TYPE_TITLE_REFRESH
    private val DATA_WEEK_DETAIL_BOOK = GROUP_WEEK + TYPE_DETAIL_BOOK
    private val DATA_WEEK_SHORT_BOOK = GROUP_WEEK + TYPE_SHORT_BOOK
    private val FOOTER_WEEK = GROUP_WEEK + TYPE_NONE_FOOTER

    private val GROUP_FREE_LIMIT = 2
    private val TITLE_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_TITLE_FREE_LIMIT
    private val DATA_FREE_LIMIT_BOOKS = GROUP_FREE_LIMIT + TYPE_FREE_LIMIT_LIST
    private val FOOTER_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_NONE_FOOTER

    private val GROUP_NEW = 3
    private val TITLE_NEW = GROUP_NEW + TYPE_TITLE_REFRESH
    private val DATA_NEW_DETAIL_BOOK = GROUP_NEW + TYPE_DETAIL_BOOK
    private val FOOTER_NEW = GROUP_NEW + TYPE_NONE_FOOTER

    private val GROUP_COMPLETE = 4
    private val TITLE_COMPLETE = GROUP_COMPLETE + TYPE_TITLE_REFRESH
    private val DATA_COMPLETE_SHORT_BOOK = GROUP_COMPLETE + TYPE_SHORT_BOOK
    private val DATA_COMPLETE_SMALL_BOOK = GROUP_COMPLETE + TYPE_SMALL_BOOK
    private val FOOTER_COMPLETE = GROUP_COMPLETE + TYPE_NONE_FOOTER

    private val GROUP_FINE = 5
    private val TITLE_FINE = GROUP_FINE + TYPE_TITLE_REFRESH
    private val DATA_FINE_SHORT_BOOK = GROUP_FINE + TYPE_SHORT_BOOK


    /**
     * A null argument still clears mData, but every init method then skips its work, leaving the
     * list empty.
     */
    fun setData(jingxuan: GetJingxuanResp.Jingxuan?) {
        mOrigin = jingxuan
        mData.clearWithMeta()
        initSlide()
        initWeek()
        initFreeLimit()
        initNew()
        initComplete()
        initFine()
        notifyDataSetChanged()
    }

    private fun initSlide() {
        mOrigin?.let {
            mData.replaceWithItem(TYPE_HEADER, it.slide)
        }
    }

    private fun initWeek() {
        mOrigin?.let {
            mData.replaceWithItem(TITLE_WEEK, "本周推荐")
            // Elvis binds tighter than the comparison, so a null list counts as size 0. With 7
            // books, book 0 becomes the detail row and books 1 to 4 become the short rows.
            if (it.recommend?.size ?: 0 > 1) {
                mData.replace(DATA_WEEK_DETAIL_BOOK, it.recommend?.subList(0, 1))
            } else {
                mData.replace(DATA_WEEK_DETAIL_BOOK, it.recommend)
            }
            // Capping the end at 5 limits the short rows to four; with 3 books the end is 3,
            // giving books 1 and 2.
            val shrotEnd = if (it.recommend?.size ?: 0 > 5) 5 else it.recommend?.size ?: 0
            if (it.recommend?.size ?: 0 > 1) {
                mData.replace(DATA_WEEK_SHORT_BOOK, it.recommend?.subList(1, shrotEnd))
            }
            // A new placeholder object stands for the footer row.
            mData.replaceWithItem(FOOTER_WEEK, Any())
        }
    }

    private fun initFreeLimit() {
        mOrigin?.let {
            // The title row carries free?.sec, or 0 when it is absent, rather than a text title.
            mData.replaceWithItem(TITLE_FREE_LIMIT, it.free?.sec ?: 0)
            // The whole bookList is stored through replaceWithItem as one value, while the other
            // sections pass their book lists through replace.
            mData.replaceWithItem(DATA_FREE_LIMIT_BOOKS, it.free?.bookList)
            mData.replaceWithItem(FOOTER_FREE_LIMIT, Any())
        }
    }

    private fun initNew() {
        mOrigin?.let {
            mData.replaceWithItem(TITLE_NEW, "人气新书")
            // At most the first three books are shown; ten books give indices 0 to 2.
            if (it.new?.size ?: 0 > 3) {
                mData.replace(DATA_NEW_DETAIL_BOOK, it.new?.subList(0, 3))
            } else {
                mData.replace(DATA_NEW_DETAIL_BOOK, it.new)
            }
            mData.replaceWithItem(FOOTER_NEW, Any())
        }
    }

    private fun initComplete() {
        mOrigin?.let {
            mData.replaceWithItem(TITLE_COMPLETE, "完结精品")
            // The first four books go to short rows and up to four more go to small rows. Ten
            // books give short 0 to 3 and small 4 to 7, six give small 4 and 5, and four give no
            // small rows.
            if (it.end?.size ?: 0 > 4) {
                mData.replace(DATA_COMPLETE_SHORT_BOOK, it.end?.subList(0, 4))
            } else {
                mData.replace(DATA_COMPLETE_SHORT_BOOK, it.end)
            }
            val ends = if (it.end?.size ?: 0 > 8) 8 else it.end?.size ?: 0
            if (it.end?.size ?: 0 > 4) {

                mData.replace(DATA_COMPLETE_SMALL_BOOK, it.end?.subList(4, ends))
            }
            mData.replaceWithItem(FOOTER_COMPLETE, Any())
        }
    }

    private fun initFine() {
        mOrigin?.let {
            mData.replaceWithItem(TITLE_FINE, "精品汇集")
            // Up to eight books are shown, and this section adds no footer.
            if (it.fine?.size ?: 0 > 8) {
                mData.replace(DATA_FINE_SHORT_BOOK, it.fine?.subList(0, 8))
            } else {
                mData.replace(DATA_FINE_SHORT_BOOK, it.fine)
            }
        }
    }

    /**
     * Returning the inner subclass gives title rows this adapter's click handling. attachToRoot is
     * false because RecyclerView attaches the view itself.
     */
    override fun createRefreshTitleVH(parent: ViewGroup): JxRefreshTitleVH {
        return JxRefreshTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class JxRefreshTitleVH(containerView: View?) : ScBaseRvAdapter.RefreshTitleVH(containerView) {
        override fun onClick(v: View?) {
            // The base click handling runs before the section is rebuilt.
            super.onClick(v)
            val type = mData.getType(adapterPosition)
            if (type == TITLE_WEEK) {
                // Each count passed to loopList and notifyItemRangeChanged equals the most rows
                // the section can show: 1 detail plus 4 short here, 3 for new, 4 plus 4 for
                // complete and 8 for fine. The range starts just after the title row.
                loopList(mOrigin?.recommend, 5)
                initWeek()
                notifyItemRangeChanged(adapterPosition + 1, 5)
            } else if (type == TITLE_NEW) {
                loopList(mOrigin?.new, 3)
                initNew()
                notifyItemRangeChanged(adapterPosition + 1, 3)
            } else if (type == TITLE_COMPLETE) {
                loopList(mOrigin?.end, 8)
                initComplete()
                notifyItemRangeChanged(adapterPosition + 1, 8)
            } else if (type == TITLE_FINE) {
                loopList(mOrigin?.fine, 8)
                initFine()
                notifyItemRangeChanged(adapterPosition + 1, 8)
            }
        }
    }
}
