/*
 * Builds the sectioned book list for a RecyclerView from one GetNvshengResp.Nvsheng response,
 * keeping its rows in the base adapter's mData keyed by view type. setData keeps the response and
 * clears mData, then fills the header slide, the combine list, and the recommend, free-limit and
 * look groups in that order. Each view type is a group id plus a base item type, so a title holder
 * finds its group by reading mData.getType(adapterPosition). The fine and complete groups are only
 * filled when their refresh titles are tapped, which rotate the source list through loopList and
 * then rebuild the group. addMoreLookData and showBottomLine change the look group later, and both
 * redraw the whole adapter.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl.nvsheng

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.GetNvshengResp
import com.ixdatia.browser.page.main.shucheng.newimpl.ScBaseRvAdapter
import com.ixdatia.browser.page.zone.ZoneNewActivity

import java.util.ArrayList
import java.util.Collections

class NvshengAdapter(context: Context, rv: RecyclerView): ScBaseRvAdapter(context, rv) {
    // Each view type is its group id plus the base adapter's item type
    private val GROUP_RECOMMEND = 1
    private val TITLE_RECOMMEND = GROUP_RECOMMEND + TYPE_TITLE_MORE
    private val DATA_RECOMMEND_BOOK = GROUP_RECOMMEND + TYPE_SHORT_BOOK
    private val FOOTER_RECOMMEND = GROUP_RECOMMEND + TYPE_NONE_FOOTER

    private val GROUP_FINE = 2
    private val TITLE_FINE = GROUP_FINE + TYPE_TITLE_REFRESH
    private val DATA_FINE_SHORT_BOOK = GROUP_FINE + TYPE_SHORT_BOOK
    private val FOOTER_FINE = GROUP_FINE + TYPE_NONE_FOOTER

    private val GROUP_FREE_LIMIT = 3
    private val TITLE_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_TITLE_FREE_LIMIT
    private val DATA_FREE_LIMIT_BOOKS = GROUP_FREE_LIMIT + TYPE_FREE_LIMIT_LIST
    private val DATA_FREE_LIMIT_BOOKS_3 = GROUP_FREE_LIMIT + TYPE_SHORT_BOOK
    private val FOOTER_FREE_LIMIT = GROUP_FREE_LIMIT + TYPE_NONE_FOOTER

    private val GROUP_HOT = 4
    private val TITLE_HOT = GROUP_HOT + TYPE_TITLE_MORE
    private val DATA_HOT_DETAIL_BOOK = GROUP_HOT + TYPE_DETAIL_BOOK
    private val FOOTER_HOT = GROUP_HOT + TYPE_NONE_FOOTER

    private val GROUP_COMPLETE = 5
    private val TITLE_COMPLETE = GROUP_COMPLETE + TYPE_TITLE_REFRESH
    private val DATA_COMPLETE_SHORT_BOOK = GROUP_COMPLETE + TYPE_SHORT_BOOK
    private val DATA_COMPLETE_TEXT_BOOK = GROUP_COMPLETE + TYPE_TEXT_BOOK
    private val FOOTER_COMPLETE = GROUP_COMPLETE + TYPE_NONE_FOOTER

    private val GROUP_LOOK = 6
    private val TITLE_LOOK = GROUP_LOOK + TYPE_TITLE_MORE
    private val DATA_LOOK_DETAIL_BOOK = GROUP_LOOK + TYPE_DETAIL_BOOK
    /**
     * The look group is the only one whose footer uses the bottom-line footer type instead of the
     * empty footer.
     */
    private val FOOTER_LOOK = GROUP_LOOK + TYPE_BOTTOM_LINE_FOOTER

    /**
     * Holds the latest response; initCombine rebuilds its combine list in place, and the fine and
     * end lists are handed to loopList on refresh taps.
     */
    private var mOrigin: GetNvshengResp.Nvsheng? = null

    /**
     * A null response still clears mData, because each init step returns early and only the redraw
     * runs.
     */
    fun setData(jingxuan: GetNvshengResp.Nvsheng?) {
        mOrigin = jingxuan
        mData?.clearWithMeta()
        initSlide()
        initCombine()
        initRecommend()
        initFreeLimit()
        initLook()
        notifyDataSetChanged()
    }

    /**
     * New books go under the same look detail type, and the whole adapter is redrawn instead of
     * only the inserted range.
     */
    fun addMoreLookData(looks : List<Books.Book>?){
        mData?.append(DATA_LOOK_DETAIL_BOOK, looks)
        notifyDataSetChanged()
    }

    private fun initSlide() {
        val origin = mOrigin ?: return
        mData?.replaceWithItem(TYPE_HEADER, origin.slide)
    }

    private fun initCombine() {
        val origin = mOrigin ?: return
        // The list is created if missing and then emptied, so repeated setData calls do not pile
        // up items. Example: 5 fine, 1 hot, 2 end and 4 readnews give 3 + 0 + 2 + 4 = 9 items.
        if (origin.combine == null) origin.combine = ArrayList()
        origin.combine?.clear()

        // A list adds to combine only when it holds at least its cap. With fewer than 3 fine, 2 hot
        // or 2 end books, that list adds nothing, while readnews is added in full.
        val fineSize = origin.fine?.size ?: 0
        if (fineSize >= 3) {
            origin.combine?.addAll(origin.fine?.subList(0, 3)!!)
        }
        val hotSize = origin.hot?.size ?: 0
        if (hotSize >= 2) {
            origin.combine?.addAll(origin.hot?.subList(0, 2)!!)
        }
        val endSize = origin.end?.size?:0
        if (endSize >= 2) {
            origin.combine?.addAll(origin.end?.subList(0, 2)!!)
        }
        val mySize = origin.readnews?.size ?: 0
        if (mySize > 0) {
            origin.combine?.addAll(origin.readnews!!)
        }
        mData?.replaceWithItem(TYPE_COMBINE, origin.combine)
    }

    private fun initRecommend() {
        val origin = mOrigin?:return
        mData?.replaceWithItem(TITLE_RECOMMEND,"主编推荐;为您精心推荐超火小说")
        val recommendSize = origin.recommend?.size ?: 0
        // Caps the group at 3 books: 5 recommend books show the first 3, 2 show both, and a null
        // list is passed on as is.
        if (recommendSize > 3) {
            mData?.replace(DATA_RECOMMEND_BOOK, origin.recommend?.subList(0,3))
        } else {
            mData?.replace(DATA_RECOMMEND_BOOK, origin.recommend)
        }
        mData?.replaceWithItem(FOOTER_RECOMMEND, Any())
    }

    private fun initFine() {
        val origin = mOrigin ?: return
        mData?.replaceWithItem(TITLE_FINE, "女生精品")
        val fineSize = origin.fine?.size ?: 0
        // Caps the fine group at 8 books, matching the 8 rows redrawn after a refresh tap.
        if (fineSize > 8) {
            mData?.replace(DATA_FINE_SHORT_BOOK, origin.fine?.subList(0, 8))
        } else {
            mData?.replace(DATA_FINE_SHORT_BOOK, origin.fine)
        }
        mData?.replaceWithItem(FOOTER_FINE, Any())
    }

    private fun initFreeLimit(){
        val origin = mOrigin?:return
        // The title item is the free section's sec value, or 0 when free or sec is missing.
        mData?.replaceWithItem(TITLE_FREE_LIMIT, origin.free?.sec?:0)
        val bookSize = origin.free?.bookList?.size?:0
        // Exactly 3 books go to replace under the short-book type. Any other count, including
        // none, goes in as one item of the list type through replaceWithItem.
        if(bookSize == 3){
            mData?.replace(DATA_FREE_LIMIT_BOOKS_3, origin.free?.bookList)
        }else {
            mData?.replaceWithItem(DATA_FREE_LIMIT_BOOKS, origin.free?.bookList)
        }
        mData?.replaceWithItem(FOOTER_FREE_LIMIT, Any())
    }

    private fun initHot() {
        val origin = mOrigin ?: return
        mData?.replaceWithItem(TITLE_HOT, "人气最热")
        origin.hot?.let { Collections.shuffle(it) }
        val hotSize = origin.hot?.size ?: 0
        if (hotSize > 3) {
            mData?.replace(DATA_HOT_DETAIL_BOOK, origin.hot?.subList(0, 3))
        } else {
            mData?.replace(DATA_HOT_DETAIL_BOOK, origin.hot)
        }
        mData?.replaceWithItem(FOOTER_HOT, Any())
    }

    private fun initComplete() {
        val origin = mOrigin ?: return
        mData?.replaceWithItem(TITLE_COMPLETE, "完结热推")
        val endSize = origin.end?.size ?: 0
        // The first 4 end books become short-book rows. The text rows then take indexes 4 up to
        // nextEnd, which is capped at 7.
        if (endSize > 4) {
            mData?.replace(DATA_COMPLETE_SHORT_BOOK, origin.end?.subList(0, 4))
        } else {
            mData?.replace(DATA_COMPLETE_SHORT_BOOK, origin.end)
        }
        val nextEnd = if ((origin.end?.size ?: 0) > 7) 7 else origin.end?.size ?: 0

        val endSize2 = origin.end?.size ?: 0
        // Example: 10 end books give short rows 0 to 3 and text rows 4 to 6. With 6 books the text
        // rows are 4 and 5. With 4 or fewer books this replace is skipped, so no text rows are
        // set.
        if (endSize2 > 4) {
            mData?.replace(DATA_COMPLETE_TEXT_BOOK, origin.end?.subList(4, nextEnd))
        }
        mData?.replaceWithItem(FOOTER_COMPLETE, Any())
    }

    private fun initLook() {
        val origin = mOrigin ?: return
        mData?.replaceWithItem(TITLE_LOOK, "大家都在看;查看更多")
        // Replacing with alllook drops any books that addMoreLookData appended earlier.
        mData?.replace(DATA_LOOK_DETAIL_BOOK, origin.alllook)
    }

    fun showBottomLine() {
        // The look footer is only set here, so a caller decides when the list shows its end line.
        mData?.replaceWithItem(FOOTER_LOOK, "")
        notifyDataSetChanged()
    }

    override fun createRefreshTitleVH(parent: ViewGroup): NvRefreshTitleVH {
        // The refresh, read-more and plain titles all inflate item_sc_title_new. The free-limit
        // title has its own layout.
        return NvRefreshTitleVH(LayoutInflater.from(parent.context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class NvRefreshTitleVH(containerView: View?): ScBaseRvAdapter.RefreshTitleVH(containerView) {
        override fun bindData(o: Any?) {
            super.bindData(o)
        }

        override fun onClick(v: View?) {
            super.onClick(v)
            // The tapped row's type tells which group to refresh. Example: for a fine title at
            // position 10, the fine list is rotated, rebuilt, and positions 11 to 18 are redrawn.
            // The range stays 8 rows even when fewer fine books exist.
            val type = mData?.getType(adapterPosition)
            if (type == TITLE_FINE) {
                loopList(mOrigin?.fine, 8)
                initFine()
                notifyItemRangeChanged(adapterPosition+1, 8)
            } else if (type == TITLE_COMPLETE) {
                // The complete group redraws 7 rows after its title, which covers its 4 short rows
                // plus up to 3 text rows.
                loopList(mOrigin?.end, 7)
                initComplete()
                notifyItemRangeChanged(adapterPosition+1, 7)
            }
        }
    }

    override fun createReadMoreTitleVH(parent: ViewGroup): NvReadMoreTitleVH {
        return NvReadMoreTitleVH(LayoutInflater.from(parent.context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class NvReadMoreTitleVH(containerView: View?): ScBaseRvAdapter.ReadMoreTitleVH(containerView) {
        override fun bindData(o: Any?) {
            super.bindData(o)
            // Only the look title hides its tip text and end icon, so the look title shows the
            // text before the semicolon without those extras.
            if (mData?.getType(adapterPosition) == TITLE_LOOK) {
                itemView.findViewById<TextView>(R.id.tvTitleTip).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivTitleEnd).visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            super.onClick(v)
            // Only the recommend title opens ZoneNewActivity with 109. This needs the adapter's
            // context to be an Activity, or the cast throws.
            if(mData?.getType(adapterPosition) == TITLE_RECOMMEND){
                ZoneNewActivity.invoke(
                        (context as Activity), 109)
            }
        }
    }

    override fun createTitleVH(parent: ViewGroup): NvTitleVH {
        return NvTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    inner class NvTitleVH(containerView: View?): ScBaseRvAdapter.TitleVH(containerView) {
        override fun bindData(o: Any?) {
            super.bindData(o)
        }
    }

    override fun createFreeLimitTitleVH(parent: ViewGroup): NvFreeLimitTitleVH {
        // The free-limit title binds through the base FreeLimitTitleVH, which receives the sec
        // value that initFreeLimit stores as the title item.
        return NvFreeLimitTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_free_limit, parent, false))
    }

    inner class NvFreeLimitTitleVH(containerView: View?): ScBaseRvAdapter.FreeLimitTitleVH(containerView) {
        override fun bindData(o: Any?) {
            super.bindData(o)
        }
    }

}
