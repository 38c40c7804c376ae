/*
 * Shows a user's chosen categories in a four-column grid under one full-width heading, ending with
 * an "add" cell. setData copies the selected entries, stores a title section and a content section
 * in an XList, and notifies the view. The span lookup set up in init and getItemViewType both read
 * each position's section type from that list. View holders are picked by that type, and each
 * binds only the object type it expects. Clicking the trailing cell, marked by id -1, asks the
 * hosting UserPrefsActivity to show page 1.
 */
package com.ixdatia.browser.page.userPrefs

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.MyselfCateResp
import com.ixdatia.browser.utils.XList

import kotlinx.android.extensions.LayoutContainer

/**
 * 选择喜好分类
 */
class PrefsCateAdapter(private val mContext: Context, rv: RecyclerView) : RecyclerView.Adapter<PrefsCateAdapter.BaseVH>() {

    /**
     * The span lookup treats any even section type as a full-row heading and any odd one as a
     * single cell, so title 0 and content 1 fit that rule.
     */
    private var TYPE_CATE_TITLE = 0
    private val TYPE_CATE_CONTENT = 1
    private val GRID_SPAN = 4
    private val mLayoutInflater = LayoutInflater.from(mContext)
    private val mData = XList()
    private val mSelectedCate = mutableListOf<MyselfCateResp.SelectedCate>()

    init {
        val manager = GridLayoutManager(mContext, GRID_SPAN)
        // With GRID_SPAN 4, a heading takes all 4 columns and each category takes 1, giving four
        // categories per row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = mData.getType(position)
                if (type % 2 == 0) {//双数为标题
                    return GRID_SPAN
                }
                return 1
            }

        }
        rv.layoutManager = manager
    }

    /**
     * Returns the adapter's own list rather than a copy, so the next setData clears and refills
     * what the caller holds.
     */
    fun getMSelectedCate(): List<MyselfCateResp.SelectedCate> {
        return mSelectedCate
    }

    fun setData(data: MyselfCateResp.MyselfCateWrapper?) {
        // Null data or a null catestr leaves the selection empty.
        mSelectedCate.clear()
        data?.catestr?.let {
            mSelectedCate.addAll(it)
        }

        mData.clearWithMeta()
        //标题数据
        val titleList = mutableListOf<TitleData>()
        titleList.add(TitleData("— 你感兴趣的类型 —"))
        mData.replace(TYPE_CATE_TITLE, titleList)

        val mCateInfoList = mutableListOf<MyselfCateResp.CateInfo>()
        //遍历筛选已选中的item
        if (data != null && data.catestr != null && data.catestr!!.size > 0) {
            // The outer loop runs over the selections, so their order is kept: selected ids [3, 1]
            // with cateinfo ids [1, 2, 3] give cells 3, 1, then the add cell. A cateinfo id that
            // appears twice yields two cells.
            for (i in data.catestr!!.indices) {
                for (j in data.cateinfo!!.indices) {
                    if (data.cateinfo!![j].id == data.catestr!![i].id) {
                        mCateInfoList.add(data.cateinfo!![j])
                    }
                }
            }
        }

        //增加一个添加item
        val thisInfo = MyselfCateResp.CateInfo()
        // Id -1 marks this cell as the add button for both the styling in bindData and the check
        // in onClick.
        thisInfo.id = -1
        thisInfo.name = "添加+"
        mCateInfoList.add(thisInfo)

        mData.replace(TYPE_CATE_CONTENT, mCateInfoList)
        // The add cell is appended even when nothing is selected, so after setData the grid always
        // holds a heading and at least one cell.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        if (viewType == TYPE_CATE_TITLE) {
            return TitleVH(mLayoutInflater.inflate(R.layout.item_cate_select_title, parent, false))
        }
        return CateVH(mLayoutInflater.inflate(R.layout.item_cate_select, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position])
    }

    abstract inner class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {
        abstract fun bindData(o: Any)
    }

    data class TitleData(val title: String)

    /**
     * 标题
     */
    inner class TitleVH(containerView: View?) : BaseVH(containerView) {
        override fun bindData(o: Any) {
            // Objects of another type are skipped, which leaves the holder's previous text in
            // place.
            if (o !is TitleData) {
                return
            }
            containerView!!.findViewById<TextView>(R.id.mCateSelectTitleView).text = o.title
        }

        override fun onClick(v: View?) {
        }
    }

    /**
     * 分类内容
     */
    inner class CateVH(containerView: View?) : BaseVH(containerView) {
        /**
         * Kept from the last bind so that a click acts on the item this recycled holder currently
         * shows.
         */
        private var mItemData: MyselfCateResp.CateInfo? = null

        init {
            containerView!!.findViewById<CardView>(R.id.mCateNameCv).setOnClickListener(this)
        }

        override fun bindData(o: Any) {
            if (o !is MyselfCateResp.CateInfo) {
                return
            }
            mItemData = o
            containerView!!.findViewById<TextView>(R.id.mCateNameTv).text = o.name
            // Both branches set the text colour and the card colour, so a recycled holder never
            // keeps the other style.
            if (o.id != -1) {//选中item样式
                containerView!!.findViewById<TextView>(R.id.mCateNameTv).setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.white, mContext.theme))
                containerView!!.findViewById<CardView>(R.id.mCateNameCv).setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.orange, mContext.theme))
            } else {
                containerView!!.findViewById<TextView>(R.id.mCateNameTv).setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.common_h2, mContext.theme))
                containerView!!.findViewById<CardView>(R.id.mCateNameCv).setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.light_gray, mContext.theme))
            }
        }

        override fun onClick(v: View?) {
            if (v == containerView!!.findViewById<View>(R.id.mCateNameCv)) {
                if (mItemData == null) {
                    return
                }

                // Requires the adapter's context to be a UserPrefsActivity. Ordinary category
                // cells do nothing when clicked.
                if (mItemData!!.id == -1) {//添加按钮
                    (mContext as UserPrefsActivity).showPage(1)
                }
            }
        }
    }

}
