/*
 * Builds the sectioned list for the male-reader channel. Each section has a group number, and each
 * of its item types is that group plus a base type from ScBaseRvAdapter, so one type value names
 * both the section and the row kind. setData clears mData, rebuilds the sections from the response
 * and then notifies the list. Clicking a refresh title re-slices the fine or complete section from
 * the stored response, and clicking a "more" title opens ZoneActivity. addMoreLookData appends
 * more books to the look section.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.nansheng

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.GetNanshengResp
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBaseRvAdapter
import com.ixdatia.browser.page.zone.ZoneActivity

import java.util.Collections

class NanshengAdapter(context: Context, rv: RecyclerView) : ScBaseRvAdapter(context, rv) {

    /**
     * The click handlers compare mData.getType results with these sums to find out which section's
     * title was tapped.
     */
    private val GROUP_FINE = 2
    private val TITLE_FINE = GROUP_FINE + TYPE_TITLE_REFRESH
    private val DATA_FINE_SHORT_BOOK = GROUP_FINE + TYPE_SHORT_BOOK
    private val FOOTER_FINE = GROUP_FINE + TYPE_NONE_FOOTER

    private val GROUP_HOT = 4
    private val TITLE_HOT = GROUP_HOT + TYPE_TITLE_MORE
    private val DATA_HOT_DETAIL_BOOK = GROUP_HOT + TYPE_DETAIL_BOOK
    private val FOOTER_HOT = GROUP_HOT + TYPE_NONE_FOOTER

    private val GROUP_COMPLETE = 5
    private val TITLE_COMPLETE = GROUP_COMPLETE + TYPE_TITLE_REFRESH
    private val DATA_COMPLETE_SHORT_BOOK = GROUP_COMPLETE + TYPE_SHORT_BOOK
    private val DATA_COMPLETE_TEXT_BOOK = GROUP_COMPLETE + TYPE_TEXT_BOOK
    private val FOOTER_COMPLETE = GROUP_COMPLETE + TYPE_NONE_FOOTER

    private val GROUP_RECOMMEND = 1
    private val TITLE_RECOMMEND = GROUP_RECOMMEND + TYPE_TITLE_MORE
    private val DATA_RECOMMEND_BOOK = GROUP_RECOMMEND + TYPE_SHORT_BOOK
    private val FOOTER_RECOMMEND = GROUP_RECOMMEND + TYPE_NONE_FOOTER

    private val GROUP_FREE_LIMIT = 3
    private val TITLE_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_TITLE_FREE_LIMIT
    private val DATA_FREE_LIMIT_BOOKS_3 = GROUP_FREE_LIMIT + TYPE_SHORT_BOOK
    private val DATA_FREE_LIMIT_BOOKS = GROUP_FREE_LIMIT + TYPE_FREE_LIMIT_LIST
    private val FOOTER_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_NONE_FOOTER

    private val GROUP_LOOK = 6
    private val TITLE_LOOK = GROUP_LOOK + TYPE_TITLE_MORE
    private val DATA_LOOK_DETAIL_BOOK = GROUP_LOOK + TYPE_DETAIL_BOOK

    /**
     * Kept so that refresh clicks can rebuild a section from the same response without a new
     * request. initCombine also rewrites this object's combine list.
     */
    private var mOrigin: GetNanshengResp.Nansheng? = null

    fun setData(jingxuan: GetNanshengResp.Nansheng?) {
        mOrigin = jingxuan
        // Drops all items and their metadata; the init calls below then fill mData again from
        // mOrigin.
        mData?.clearWithMeta()
        initSlide()
        initCombine()
        initRecommend()
        initFreeLimit()
        initLook()
        notifyDataSetChanged()
    }

    /**
     * Adds to the look section without clearing it. This list is passed on even if it is null.
     */
    fun addMoreLookData(looks: List<Books.Book>?) {
        mData.append(DATA_LOOK_DETAIL_BOOK, looks)
        notifyDataSetChanged()
    }

    private fun initSlide() {
        mOrigin?.run {
            mData.replaceWithItem(TYPE_HEADER, slide)
        }
    }

    private fun initCombine() {
        mOrigin?.run {
            //合并后的集合
            if (combine == null) {
                combine = arrayListOf<Books.Book>()
            }
            // Cleared first because combine lives on the response object, so refilling it without
            // clearing would add the same books again.
            combine?.clear()
            //精品取前面三个
            if (fine?.size ?: 0 >= 3) {
                // Each list adds its slice only if it is long enough; a shorter list adds nothing.
                // Example: fine 5, hot 1 and end 3 give fine[0..2] then end[0..1], which is five
                // books.
                combine?.addAll(fine?.subList(0, 3)!!)
            }
            //人气最热取前面两个
            if (hot?.size ?: 0 >= 2) {
                combine?.addAll(hot?.subList(0, 2)!!)
            }
            //完结热推前面两本
            if (end?.size ?: 0 >= 2) {
                combine?.addAll(end?.subList(0, 2)!!)
            }
            mData.replaceWithItem(TYPE_COMBINE, combine)
        }
    }

    private fun initFine() {
        mOrigin?.run {
            mData.replaceWithItem(TITLE_FINE, "男生精品")
            // The cap of 8 matches the item count that the fine refresh click redraws.
            if (fine?.size ?: 0 > 8) {
                mData.replace(DATA_FINE_SHORT_BOOK, fine?.subList(0, 8))
            } else {
                mData.replace(DATA_FINE_SHORT_BOOK, fine)
            }
            mData.replaceWithItem(FOOTER_FINE, Any())
        }
    }

    private fun initHot() {
        mOrigin?.run {
            mData.replaceWithItem(TITLE_HOT, "人气最热")
            //打乱排序
            hot?.let { Collections.shuffle(it) }
            if (hot?.size ?: 0 > 3) {
                mData.replace(DATA_HOT_DETAIL_BOOK, hot?.subList(0, 3))
            } else {
                mData.replace(DATA_HOT_DETAIL_BOOK, hot)
            }
            mData.replaceWithItem(FOOTER_HOT, Any())
        }
    }

    private fun initComplete() {
        mOrigin?.run {
            mData.replaceWithItem(TITLE_COMPLETE, "完结热推")

            // At most four short-book items, then text items from index 4 up to textEnd. Example:
            // end of size 10 gives short 0–3 and text 4–6 (textEnd 7). Size 6 gives text 4–5. Size
            // 4 or less adds no text items.
            if (end?.size ?: 0 > 4) {
                mData.replace(DATA_COMPLETE_SHORT_BOOK, end?.subList(0, 4))
            } else {
                mData.replace(DATA_COMPLETE_SHORT_BOOK, end)
            }

            //展示完结热推的三本
            val textEnd = if (end?.size ?: 0 > 7) 7 else end?.size ?: 0
            if (end?.size ?: 0 > 4) {
                mData.replace(DATA_COMPLETE_TEXT_BOOK, end?.subList(4, textEnd))
            }

            mData.replaceWithItem(FOOTER_COMPLETE, Any())
        }
    }

    private fun initRecommend() {
        mOrigin?.run {
            mData.replaceWithItem(TITLE_RECOMMEND, "主编推荐;为您精心推荐超火小说")
            // At most the first three recommended books are shown.
            mData.replace(DATA_RECOMMEND_BOOK, if (recommend?.size ?: 0 > 3) recommend?.subList(0, 3) else recommend)
            mData.replaceWithItem(FOOTER_RECOMMEND, Any())
        }
    }

    private fun initFreeLimit() {
        mOrigin?.run {
            // The title item carries free?.sec, or 0 when free or sec is null.
            mData.replaceWithItem(TITLE_FREE_LIMIT, free?.sec ?: 0)
            val books = free?.bookList
            // Exactly three books become one short-book item each. Any other count, including a
            // null list, goes into a single free-limit list item.
            if (free != null && books != null && books.size == 3) {
                mData.replace(DATA_FREE_LIMIT_BOOKS_3, free?.bookList)
            } else {
                mData.replaceWithItem(DATA_FREE_LIMIT_BOOKS, free?.bookList)
            }
            mData.replaceWithItem(FOOTER_FREE_LIMIT, Any())
        }
    }

    private fun initLook() {
        mOrigin?.run {
            mData.replaceWithItem(TITLE_LOOK, "大家都在看;查看更多")
            // The look section has no footer, so books appended by addMoreLookData follow it
            // directly.
            mData.replace(DATA_LOOK_DETAIL_BOOK, alllook)
        }
    }

    override fun createRefreshTitleVH(parent: ViewGroup): NanRefreshTitleVH {
        return NanRefreshTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class NanRefreshTitleVH(containerView: View?) : RefreshTitleVH(containerView) {
        override fun onClick(v: View?) {
            super.onClick(v)
            // adapterPosition gives the clicked title's position, and its type tells which section
            // to rebuild.
            val itemViewType = mData.getType(adapterPosition)
            if (itemViewType == TITLE_FINE) {
                // The list is passed to loopList before initFine takes its first 8 again. The 8
                // rows after the title are then redrawn, matching the cap in initFine.
                loopList(mOrigin?.fine, 8)

                initFine()
                notifyItemRangeChanged(adapterPosition + 1, 8)//从下一个item开始，8个item
            } else if (itemViewType == TITLE_COMPLETE) {
                loopList(mOrigin?.end, 7)

                initComplete()
                // Seven rows are at most four short-book rows plus three text rows from
                // initComplete.
                notifyItemRangeChanged(adapterPosition + 1, 7)//从下一个item开始，7个item
            }
        }
    }

    override fun createReadMoreTitleVH(parent: ViewGroup): NanReadMoreTitleVH {
        return NanReadMoreTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class NanReadMoreTitleVH(containerView: View?) : ReadMoreTitleVH(containerView) {
        override fun onClick(v: View?) {
            super.onClick(v)
            val itemViewType = mData.getType(adapterPosition)
            if (itemViewType == TITLE_RECOMMEND) {
                // Both titles open ZoneActivity with the same argument 1. The cast throws
                // ClassCastException if the adapter's context is not an Activity.
                ZoneActivity.invoke(context as Activity, 1)
            } else if (itemViewType == TITLE_LOOK) {
                ZoneActivity.invoke(context as Activity, 1)
            }
        }
    }
}
