/*
 * Shows a mixed-layout book list: each row's view type is read from an XList, a view holder is
 * built for that type, and the row's payload is handed to the holder's bindData. The adapter
 * installs its own three-column GridLayoutManager on the given RecyclerView when it is
 * constructed, and the span lookup reads the same view types to decide each row's width. Holders
 * take what they need from the shared context, which must be an Activity for the click handlers
 * that open book or zone screens. Two list holders host their own horizontal adapters, and the
 * free-limit title runs a countdown that reposts itself every second.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.SlideInfo
import com.ixdatia.browser.commonViews.CustomBanner.CustomBanner
import com.ixdatia.browser.commonViews.UpView
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.page.main.shucheng.newimpl.nvsheng.NvshengAdapter
import com.ixdatia.browser.page.zone.ZoneNewActivity
import com.ixdatia.browser.utils.DateUtils
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

import java.lang.ref.SoftReference

import kotlinx.android.extensions.LayoutContainer

/**
 * The adapter and its RecyclerView are bound together: the constructor sets the layout manager on
 * rv, so an instance should only be attached to that same rv. The open create methods let
 * subclasses swap in their own holder for any view type.
 */
open class ScBaseRvAdapter(var context: Context, var rv: RecyclerView) : RecyclerView.Adapter<ScBaseRvAdapter.BaseVH>() {
    /**
     * Only the kind bits count: the mask keeps the top byte without the sign bit and drops the low
     * 24 bits, so a stored type of 0x33000005 reports as 0x33000000 (TYPE_SHORT_BOOK). Anything
     * else in the low bits never reaches onCreateViewHolder or the span lookup.
     */
    override fun getItemViewType(position: Int): Int {
        return mData.getType(position) and 0x7F000000
    }

    /**
     * A type of 0 selects the banner header; every other constant sets only the top byte so it
     * survives the mask in getItemViewType.
     */
    val TYPE_HEADER = 0

    /**
     * 标题
     */
    val TYPE_TITLE_REFRESH = 0x01000000
    val TYPE_TITLE_MORE = 0x02000000
    val TYPE_TITLE_FREE_LIMIT = 0x03000000
    val TYPE_TITLE_NONE = 0x04000000
    val TYPE_COMBINE = 0x05000000
    /**
     * 数据
     */
    val TYPE_DETAIL_BOOK = 0x32000000
    val TYPE_SHORT_BOOK = 0x33000000//一行三个小图
    val TYPE_SMALL_BOOK = 0x34000000
    val TYPE_TEXT_BOOK = 0x35000000
    val TYPE_RECOMMEND_LIST = 0x36000000
    val TYPE_FREE_LIMIT_LIST = 0x37000000

    /**
     * 底部
     */
    val TYPE_NONE_FOOTER = 0x64000000
    val TYPE_BOTTOM_LINE_FOOTER = 0x65000000
    //跟布局管理
    protected val SPAN_COUNT = 3//跨度
    //数据加载
    protected val mData: XList = XList()

    /**
     * This block must stay below SPAN_COUNT and mData: Kotlin runs initializers in text order, so
     * if it came first, setLayoutManager would read SPAN_COUNT as 0 and the grid could not be
     * built.
     */
    init {
        setLayoutManager()
    }

    /**
     * Holders are chosen by exact match on the masked type; the payload each one expects is fixed
     * by its bindData (a list of SlideInfo for the banner, a list of books for the combined header
     * and the two list rows, a String for the refresh and more titles, a Number for the free-limit
     * title, a single book for the four book rows).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        if (viewType == TYPE_HEADER) {
            return createCustomBannerVH(parent)
        }
        if (viewType == TYPE_COMBINE) {
            return createHeaderReadInfoVH(parent)
        }
        if (viewType == TYPE_TITLE_REFRESH) {
            return createRefreshTitleVH(parent)
        }
        if (viewType == TYPE_TITLE_MORE) {
            return createReadMoreTitleVH(parent)
        }
        if (viewType == TYPE_TITLE_FREE_LIMIT) {
            return createFreeLimitTitleVH(parent)
        }
        if (viewType == TYPE_TITLE_NONE) {
            return createTitleVH(parent)
        }
        if (viewType == TYPE_SHORT_BOOK) {
            return createData1VH(parent)
        }
        if (viewType == TYPE_DETAIL_BOOK) {
            return createData2VH(parent)
        }
        if (viewType == TYPE_SMALL_BOOK) {
            return createData3VH(parent)
        }
        if (viewType == TYPE_TEXT_BOOK) {
            return createData4VH(parent)
        }
        if (viewType == TYPE_RECOMMEND_LIST) {
            return createData5VH(parent)
        }
        if (viewType == TYPE_FREE_LIMIT_LIST) {
            return createData6VH(parent)
        }
        // Any type not matched above, including TYPE_BOTTOM_LINE_FOOTER and unknown values, falls
        // through to the bottom-line footer.
        return if (viewType == TYPE_NONE_FOOTER) {
            createFooterVH(parent)
        } else createBottomLineFooterVH(parent)
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    /**
     * The raw item at this position is passed unchecked; each holder does its own type test or
     * cast, so a payload that does not match the row's type is either ignored or throws, depending
     * on the holder.
     */
    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    open fun createCustomBannerVH(parent: ViewGroup): CustomBannerVH {
        return CustomBannerVH(LayoutInflater.from(context).inflate(R.layout.view_customer_banner, parent, false))
    }

    open fun createHeaderReadInfoVH(parent: ViewGroup): HeaderReadInfo {
        return HeaderReadInfo(LayoutInflater.from(context).inflate(R.layout.view_sc_info, parent, false))
    }

    open fun createRefreshTitleVH(parent: ViewGroup): RefreshTitleVH {
        return RefreshTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    open fun createFreeLimitTitleVH(parent: ViewGroup): FreeLimitTitleVH {
        return FreeLimitTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_free_limit, parent, false))
    }

    open fun createTitleVH(parent: ViewGroup): TitleVH {
        return TitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    open fun createReadMoreTitleVH(parent: ViewGroup): ReadMoreTitleVH {
        return ReadMoreTitleVH(LayoutInflater.from(context).inflate(R.layout.item_sc_title_new, parent, false))
    }

    open fun createData1VH(parent: ViewGroup): Data1VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_book_simple, parent, false)
        return Data1VH(v)
    }

    open fun createData2VH(parent: ViewGroup): Data2VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_book_info, parent, false)
        return Data2VH(v)
    }

    open fun createData3VH(parent: ViewGroup): Data3VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_book_small, parent, false)
        return Data3VH(v)
    }

    open fun createData4VH(parent: ViewGroup): Data4VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_short_2, parent, false)
        return Data4VH(v)
    }

    open fun createData5VH(parent: ViewGroup): Data5VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_sc_book_list, parent, false)
        return Data5VH(v)
    }

    open fun createData6VH(parent: ViewGroup): Data6VH {
        val v = LayoutInflater.from(context).inflate(R.layout.item_sc_free_limit_book_list, parent, false)
        return Data6VH(v)
    }

    open fun createFooterVH(parent: ViewGroup): FooterVH {
        val v = LayoutInflater.from(context).inflate(R.layout.view_sc_footer, parent, false)
        return FooterVH(v)
    }

    open fun createBottomLineFooterVH(parent: ViewGroup): FooterBottomLineVH {
        val v = LayoutInflater.from(context).inflate(R.layout.view_sc_footer_bottomline, parent, false)
        return FooterBottomLineVH(v)
    }

    /**
     * Rotates the list left in place by loopSize steps: for [A, B, C, D] and loopSize 1 the result
     * is [B, C, D, A]. A null or empty list returns at once, and zero or negative sizes leave it
     * unchanged.
     */
    fun loopList(loopList: MutableList<Books.Book>?, loopSize: Int) {
        if (loopList == null || loopList.size == 0) {
            return
        }
        // Each step moves the head to the tail, so a loopSize larger than the list just wraps; 5
        // on a four-item list gives the same result as 1.
        for (i in 0 until loopSize) {
            loopList.add(loopList.removeAt(0))
        }
    }

    /**
     * Builds a three-column grid in which each row's width comes from its view type.
     */
    private fun setLayoutManager() {
        val layoutManager = GridLayoutManager(context, SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A short book takes one of three columns, so three fit on a row; a small book
                // takes two; every other type, including titles and footers, spans the full width.
                return if (getItemViewType(position) == TYPE_SHORT_BOOK)
                    1
                else if (getItemViewType(position) == TYPE_SMALL_BOOK)
                    2
                else
                    SPAN_COUNT
            }
        }
        rv.layoutManager = layoutManager
    }

    /**
     * Builds the banner's page list once from the first non-empty list it is given and supplies
     * one image view per page to the CustomBanner.
     */
    inner class CustomBannerVH(override val containerView: View?) : BaseVH(containerView) {
        private var itemData: MutableList<SlideInfo> = mutableListOf()
        var mapViews = java.util.ArrayList<SimpleDraweeView>()

        override fun bindData(any: Any?) {
            // Once pages exist, later binds are ignored, so a recycled banner keeps its first
            // slides even if the data changes.
            if (itemData.size != 0) {
                return
            }
            if (any !is List<*>) {
                return
            }
            // The cast does not check element types; a list of anything other than SlideInfo fails
            // only when an item is read.
            val books = any as MutableList<SlideInfo>
            val count = books.size
            if (count == 0) {
                return
            }
            //首尾各补一项，用于循环轮播
            for (i in 0..count + 1) {
                // Pads the list with the last slide in front and the first slide at the end so the
                // banner can loop; slides [A, B, C] give pages [C, A, B, C, A] and count + 2 = 5
                // image views, kept index-for-index with itemData.
                val data: SlideInfo =
                        if (i == 0) books[books.size - 1] else if (i == count + 1) books[0] else books[i - 1]
                itemData.add(data)
                mapViews.add(SimpleDraweeView(context))
            }
            // The banner is told the real slide count (3 in the example above), not the padded
            // page count.
            itemView.findViewById<CustomBanner>(R.id.customBanner).setCountSize(count)
        }

        /**
         * Called by the banner's item creator with a padded page index; it loads that page's image
         * into the pre-made view and returns it, so the index must be below itemData.size. The
         * click listener does nothing.
         */
        fun bindView(position: Int): View {
            val root: SimpleDraweeView = mapViews[position]
            ImgLoader.loadBanner(root, itemData[position].image)
            root.setOnClickListener { }
            return root
        }

        /**
         * The creator and autoplay are set up when the holder is made, before any data has been
         * bound.
         */
        init {
            itemView.findViewById<CustomBanner>(R.id.customBanner)
                    .setItemViewCreator(CustomBanner.ItemViewCreator { position -> bindView(position) })
            itemView.findViewById<CustomBanner>(R.id.customBanner).startAutoPlay()
        }
    }

    /**
     * Shows a combined header: seven fixed cover slots, a scrolling list of titles for any
     * remaining books, and three zone shortcuts.
     */
    inner class HeaderReadInfo(override val containerView: View?) : BaseVH(containerView) {
        private var itemData: List<Books.Book>? = null

        override fun bindData(any: Any?) {
            if (any !is List<*>) {
                return
            }
            // The list needs at least seven books; indexes 0 to 6 are read directly, so a shorter
            // list throws IndexOutOfBoundsException.
            itemData = any as MutableList<Books.Book>
            // Cover slots are filled by position: items 0 to 2 go to the left slots, 3 and 4 to
            // the hot slots, 5 and 6 to the end slots.
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivLeft1), any[0].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivLeft2), any[1].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivLeft3), any[2].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivHot1), any[3].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivHot2), any[4].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivEnd1), any[5].cover)
            ImgLoader.loadBookCover(itemView.findViewById(R.id.ivEnd2), any[6].cover)
            val views = mutableListOf<View>()
            // Books from index 7 on become text rows: a ten-item list gives three rows for indexes
            // 7, 8 and 9, and exactly seven gives none. New views are made on every bind.
            for (index in 7 until itemData!!.size) {
                views.add(createView(index))
            }
            itemView.findViewById<UpView>(R.id.upView).setViews(views)
        }

        /**
         * Builds a single-line, end-ellipsized title row for the book at pos; it reads itemData
         * when clicked, so a later bind changes which book an older view opens.
         */
        fun createView(pos: Int): View {
            val tv = TextView(context)
            tv.text = itemData?.get(pos)?.title
            tv.textSize = 13f
            tv.setSingleLine()
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.setTextColor(Color.parseColor("#333333"))
            tv.setOnClickListener {
                // A missing book or id opens the detail screen with id 0.
                BookDetailActivity.invoke(context as Activity, itemData?.get(pos)?.book_id ?: 0)
            }
            return tv
        }

        /**
         * Matches the clicked view against the three zone views and opens the zone screen with the
         * fixed number paired with each.
         */
        override fun onClick(v: View?) {
            if (v == itemView.findViewById<View>(R.id.viewZone1)) {
                ZoneNewActivity.invoke(context as Activity, 110)
            } else if (v == itemView.findViewById<View>(R.id.viewZone2)) {
                ZoneNewActivity.invoke(context as Activity, 111)
            } else if (v == itemView.findViewById<View>(R.id.viewZone3)) {
                ZoneNewActivity.invoke(context as Activity, 112)
            }
        }

        init {
            itemView.findViewById<View>(R.id.viewZone1).setOnClickListener(this)
            itemView.findViewById<View>(R.id.viewZone2).setOnClickListener(this)
            itemView.findViewById<View>(R.id.viewZone3).setOnClickListener(this)
        }
    }

    /**
     * Title row that shows a String payload and clears the tip text; a non-String or null payload
     * throws ClassCastException.
     */
    open inner class RefreshTitleVH(override val containerView: View?) : BaseVH(containerView) {
        override fun bindData(o: Any?) {
            val title = o as String
            val tv = itemView.findViewById<TextView>(R.id.tvTitle)
            tv.text = title
            val tvTip = itemView.findViewById<TextView>(R.id.tvTitleTip)
            // The tip is cleared on each bind so a recycled view does not keep text from another
            // title type that shares this layout.
            tvTip.text = ""
        }

        override fun onClick(v: View?) {}

        init {
            itemView.findViewById<View>(R.id.mClickStubView).setOnClickListener(this)
        }
    }

    /**
     * Title row whose payload is "title;tip": "A;B" shows A as the title and B as the tip.
     */
    open inner class ReadMoreTitleVH(override val containerView: View?) : BaseVH(containerView) {
        override fun bindData(o: Any?) {
            val title = o as String
            // A payload without a semicolon splits into one part, and reading index 1 then throws
            // IndexOutOfBoundsException.
            val titleSplite = title.split(";")
            val firstTitle = titleSplite[0]
            val tv = itemView.findViewById<TextView>(R.id.tvTitle)
            tv.text = firstTitle
            val tvTip = itemView.findViewById<TextView>(R.id.tvTitleTip)
            tvTip.text = titleSplite[1]
            // Only these two titles set an icon; other titles leave whatever the icon view already
            // holds. Clicks on the stub view go to the empty onClick in BaseVH.
            if (firstTitle == "主编推荐") {
                itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_sc_recommend)
            } else if (firstTitle == "大家都在看") {
                itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_all_read)
            }
        }

        init {
            itemView.findViewById<View>(R.id.mClickStubView).setOnClickListener(this)
        }
    }

    /**
     * Countdown title: the payload is the number of seconds left, and the holder shows days,
     * hours, minutes and seconds, updating itself once a second until time runs out.
     */
    open inner class FreeLimitTitleVH(override val containerView: View?) : BaseVH(containerView) {
        /**
         * Soft references may return null; updateTime then skips the field instead of failing.
         */
        var sDayTv: SoftReference<TextView> = SoftReference(itemView.findViewById(R.id.mLimitDayTv))
        var sHourTv: SoftReference<TextView> = SoftReference(itemView.findViewById(R.id.mLimitHourTv))
        var sMinTv: SoftReference<TextView> = SoftReference(itemView.findViewById(R.id.mLimitMinTv))
        var sSecTv: SoftReference<TextView> = SoftReference(itemView.findViewById(R.id.mLimitSecondTv))
        /**
         * Absolute end time in epoch seconds, set on each bind.
         */
        var endTime: Long = 0
        private val tick = Runnable { updateTime() }

        override fun bindData(o: Any?) {
            if (o !is Number) {
                return
            }
            // Converts remaining seconds to an end time: binding 90 at now = 1000 sets endTime to
            // 1090. A non-Number payload leaves the previous end time and timer as they were.
            endTime = System.currentTimeMillis() / 1000 + o.toLong()
            updateTime()
        }

        /**
         * Redraws the four fields and schedules the next tick while time remains.
         */
        fun updateTime() {
            val nowTime = System.currentTimeMillis() / 1000
            val diff = endTime - nowTime
            var timeArr: IntArray? = null
            // Removing any pending tick first keeps at most one tick queued per view, even when a
            // bind and a tick run close together.
            containerView?.removeCallbacks(tick)
            // While now is before endTime, the split values are computed and another tick is
            // posted in 1000 ms; once time is up, timeArr stays null, every field shows 00 and no
            // tick is posted.
            if (nowTime < endTime) {
                timeArr = DateUtils.getDayHourMinSec(diff)
                containerView?.postDelayed(tick, 1000)
            }
            // Index 0 to 3 of the array fill day, hour, minute and second; a field whose index is
            // past the end of the array shows 00. Any exception while setting text is swallowed.
            try {
                var tv = sDayTv.get()
                tv?.text = if ((timeArr?.size
                                ?: 0) > 0) String.format("%02d", timeArr?.getOrNull(0)) else "00"
                tv = sHourTv.get()
                tv?.text = if ((timeArr?.size
                                ?: 0) > 1) String.format("%02d", timeArr?.getOrNull(1)) else "00"
                tv = sMinTv.get()
                tv?.text = if ((timeArr?.size
                                ?: 0) > 2) String.format("%02d", timeArr?.getOrNull(2)) else "00"
                tv = sSecTv.get()
                tv?.text = if ((timeArr?.size
                                ?: 0) > 3) String.format("%02d", timeArr?.getOrNull(3)) else "00"
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Title holder that binds nothing.
     */
    open inner class TitleVH(override val containerView: View?) : BaseVH(containerView) {
        override fun bindData(o: Any?) {

        }
    }

    /**
     * Book holder for the three-per-row grid cell: cover and name, with a click that opens the
     * book's detail screen.
     */
    inner class Data1VH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        internal var mItemData: Books.Book? = null
        private val mIconIv: SimpleDraweeView = itemView.findViewById(R.id.ivBookCover)
        private val mBookNameTv: TextView = itemView.findViewById(R.id.tvBookName)
        override fun bindData(o: Any?) {
            if (o == null) {
                return
            }
            // Non-null payloads must be a book; anything else throws ClassCastException.
            mItemData = o as Books.Book
            ImgLoader.loadBookCover(mIconIv, mItemData?.cover)
            mBookNameTv.text = mItemData?.book_name
        }

        override fun onClick(v: View?) {
            if (mItemData == null) {
                return
            }
            // Clicks before any bind do nothing; a book without an id opens detail with id 0.
            BookDetailActivity.invoke(context as Activity, mItemData?.book_id ?: 0)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Detailed book row with cover, title, author, intro, category and status; a click opens the
     * detail screen.
     */
    inner class Data2VH(itemView: View) : BaseVH(itemView) {
        private val mIconIv: SimpleDraweeView = itemView.findViewById(R.id.iv_book_icon)
        private val mNameTv: TextView = itemView.findViewById(R.id.tv_book_title)
        private val mAuthorTv: TextView = itemView.findViewById(R.id.tv_book_author)
        private val mIntroTv: TextView = itemView.findViewById(R.id.tv_book_intro)
        private val mCateTv: TextView = itemView.findViewById(R.id.tv_book_cate_name)
        private val mStatusTv: TextView = itemView.findViewById(R.id.tv_book_status)
        private var itemData: Books.Book? = null
        override fun bindData(o: Any?) {
            if (o == null) {
                return
            }
            itemData = o as Books.Book
            ImgLoader.loadBookCover(mIconIv, itemData!!.cover)
            mNameTv.text = itemData?.book_name
            mAuthorTv.text = itemData?.author
            mIntroTv.text = itemData?.intro
            mCateTv.text = itemData?.cate_name
            // An empty or null category hides the label with INVISIBLE, so it still takes its
            // space and the row keeps its layout.
            if (TextUtils.isEmpty(itemData?.cate_name)) {
                mCateTv.visibility = View.INVISIBLE
            } else {
                mCateTv.visibility = View.VISIBLE
            }
            val status: Int? = itemData?.status
            // Only status 0 gets the first label; null or any other value gets the second.
            if (status != null && status == 0) {
                mStatusTv.text = "连载"
            } else {
                mStatusTv.text = "完结"
            }
        }

        override fun onClick(v: View?) {
            if (itemData == null) {
                return
            }
            BookDetailActivity.invoke(context as Activity, itemData?.book_id ?: 0)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Small book cell (two of three columns) with name, author and cover; payloads that are not
     * books are ignored.
     */
    inner class Data3VH(itemView: View) : BaseVH(itemView) {
        private var itemData: Books.Book? = null
        override fun bindData(any: Any?) {
            if (any !is Books.Book) {
                return
            }
            itemData = any
            itemView.findViewById<TextView>(R.id.mSmallBookNameTv).text = itemData?.book_name
            itemView.findViewById<TextView>(R.id.mSmallBookAuthorTv).text = itemData?.author + "/著"
            ImgLoader.loadBookCover(itemView.findViewById(R.id.mSmallBookIv), itemData?.cover)
        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (itemData == null) {
                return
            }
            BookDetailActivity.invoke(context as Activity, itemData?.book_id ?: 0)
        }
    }

    /**
     * Text-only book row with name, intro, category and status; payloads that are not books are
     * ignored.
     */
    inner class Data4VH(itemView: View) : BaseVH(itemView) {
        private var itemData: Books.Book? = null
        override fun bindData(any: Any?) {
            if (any !is Books.Book) {
                return
            }
            itemData = any
            itemView.findViewById<TextView>(R.id.mTextBookNameTv).text = itemData?.book_name
            itemView.findViewById<TextView>(R.id.mTextBookIntroTv).text = itemData?.intro
            itemView.findViewById<TextView>(R.id.mTextBookCateTv).text = itemData?.cate_name
            // The nullable compare gives the second label for a null book status as well as for
            // any non-zero one.
            itemView.findViewById<TextView>(R.id.mBookStatusTv).text = if (itemData?.status == 0) "连载" else "完结"
        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (itemData == null) {
                return
            }
            BookDetailActivity.invoke(context as Activity, itemData?.book_id ?: 0)
        }
    }

    /**
     * Row that hosts a horizontal list of books through its own adapter; each bind replaces that
     * list's contents.
     */
    inner class Data5VH(itemView: View) : BaseVH(itemView) {
        private var itemData: List<Books.Book>? = null
        private val mAdapter: Data5Adapter
        override fun bindData(any: Any?) {
            if (any !is List<*>) {
                return
            }
            // The element type is not checked by this cast; a list holding non-books fails only
            // when the inner holder binds an item.
            itemData = any as List<Books.Book>?
            mAdapter.setData(itemData)
        }

        /**
         * Inner adapter that copies the books into its own list, so later changes to the caller's
         * list do not reach it.
         */
        inner class Data5Adapter : RecyclerView.Adapter<Data5Adapter.BookListVH>() {
            private val mData: MutableList<Books.Book> = mutableListOf()
            /**
             * Replaces the copy and redraws all items; a null list clears it.
             */
            fun setData(list: List<Books.Book>?) {
                mData.clear()
                if (list != null) {
                    mData.addAll(list)
                }
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookListVH {
                return BookListVH(LayoutInflater.from(context).inflate(R.layout.item_sc_book_list_item, parent, false))
            }

            override fun getItemCount(): Int {
                return mData.size
            }

            override fun onBindViewHolder(holder: BookListVH, position: Int) {
                holder.bindData(mData[position])
            }

            /**
             * One book in the horizontal list, with a hot value and a background chosen by the
             * outer adapter's class.
             */
            inner class BookListVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {
                var itemData: Books.Book? = null
                fun bindData(book: Books.Book?) {
                    this.itemData = book
                    ImgLoader.loadBookCover(itemView.findViewById(R.id.mListBookCoverIv), itemData?.cover)
                    itemView.findViewById<TextView>(R.id.mListBookNameTv).text = itemData?.book_name
                    itemView.findViewById<TextView>(R.id.mListBookIntroTv).text = itemData?.intro
                    itemView.findViewById<TextView>(R.id.mListBookAuthorTv).text = itemData?.author
                    // The hot value falls by 4 per position with a random 0 to 3 taken off:
                    // position 2 shows between 79 and 82. It is recomputed on every bind, so the
                    // same book may show a different value after scrolling.
                    itemView.findViewById<TextView>(R.id.mHotRatioTv).text = (90 - adapterPosition * 4 - (Math.random() * 4).toInt()).toString() + "°"
                    // The background depends on whether the outer adapter is a NvshengAdapter, not
                    // on the book.
                    if (this@ScBaseRvAdapter is NvshengAdapter) {
                        itemView.findViewById<RelativeLayout>(R.id.mRecommendBgIv).setBackgroundResource(R.drawable.nv_recommend_bg)
                    } else {
                        itemView.findViewById<RelativeLayout>(R.id.mRecommendBgIv).setBackgroundResource(R.drawable.nan_recommend_bg)
                    }
                }

                override fun onClick(v: View?) {
                    if (itemData == null) {
                        return
                    }
                    BookDetailActivity.invoke(context as Activity, itemData?.book_id ?: 0)
                }

                init {
                    containerView?.setOnClickListener(this)
                }
            }
        }

        /**
         * The adapter is created before it is attached, and bindData relies on it being set here.
         */
        init {
            mAdapter = Data5Adapter()
            itemView.findViewById<BookListRv>(R.id.mBookListRv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<BookListRv>(R.id.mBookListRv).adapter = mAdapter
        }
    }

    /**
     * Same pattern as Data5VH for the free-limit row, but each item shows only cover and name.
     */
    inner class Data6VH(itemView: View) : BaseVH(itemView) {
        private var itemData: List<Books.Book>? = null
        private val mAdapter: Data6Adapter
        override fun bindData(any: Any?) {
            if (any !is List<*>) {
                return
            }
            itemData = any as List<Books.Book>?
            mAdapter.setData(itemData)
        }

        /**
         * Copies the given books and redraws all items; a null list clears it.
         */
        inner class Data6Adapter : RecyclerView.Adapter<Data6Adapter.BookListVH>() {
            private val mData: MutableList<Books.Book> = mutableListOf()
            fun setData(list: List<Books.Book>?) {
                mData.clear()
                if (list != null) {
                    mData.addAll(list)
                }
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookListVH {
                return BookListVH(LayoutInflater.from(context).inflate(R.layout.item_book_free_limit, parent, false))
            }

            override fun getItemCount(): Int {
                return mData.size
            }

            override fun onBindViewHolder(holder: BookListVH, position: Int) {
                holder.bindData(mData[position])
            }

            /**
             * One free-limit book; a click opens its detail screen, with id 0 when the id is
             * missing.
             */
            inner class BookListVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {
                var itemData: Books.Book? = null
                fun bindData(book: Books.Book?) {
                    this.itemData = book
                    ImgLoader.loadBookCover(itemView.findViewById(R.id.mFreeLimitCoverIv), itemData?.cover)
                    itemView.findViewById<TextView>(R.id.mFreeLimitNameTv).text = itemData?.book_name
                }

                override fun onClick(v: View?) {
                    if (itemData == null) {
                        return
                    }
                    BookDetailActivity.invoke(context as Activity, itemData?.book_id ?: 0)
                }

                init {
                    containerView?.setOnClickListener(this)
                }
            }
        }

        /**
         * Sets up the nested horizontal list once, when the holder is made.
         */
        init {
            mAdapter = Data6Adapter()
            itemView.findViewById<BookListRv>(R.id.mBookListRv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<BookListRv>(R.id.mBookListRv).adapter = mAdapter
        }
    }

    /**
     * Footer whose top container is hidden for TYPE_NONE_FOOTER.
     */
    inner class FooterVH(itemView: View) : BaseVH(itemView) {
        var mFootTv: TextView = itemView.findViewById(R.id.tv_foot)
        var mFootIv: ImageView = itemView.findViewById(R.id.iv_foot)
        var mFootTopContainer: View = itemView.findViewById(R.id.mFootTopContainer)
        override fun bindData(o: Any?) {
            // itemViewType is the masked value from getItemViewType, so it can equal the constant.
            // Nothing here sets the container back to visible.
            if (itemViewType == TYPE_NONE_FOOTER) {
                mFootTopContainer.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            when (itemViewType) {
                TYPE_NONE_FOOTER -> {
                }
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    inner class FooterBottomLineVH(itemView: View) : BaseVH(itemView) {
        override fun bindData(any: Any?) {
        }
    }

    /**
     * Base for every outer holder: subclasses implement bindData, and the default onClick does
     * nothing, so holders that register themselves as listeners without overriding it react to no
     * clicks.
     */
    abstract class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {
        abstract fun bindData(any: Any?)
        override fun onClick(v: View?) {}
    }

}
