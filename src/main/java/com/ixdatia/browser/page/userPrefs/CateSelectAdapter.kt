/*
 * Shows a two-level interest picker in a RecyclerView grid: a title, the top-level categories, a
 * second title, then the subcategories of each picked category. setData fills the picked list
 * mSelectedCate and the id-to-category map mCateMap, then rebuilds the typed rows in mData. Each
 * row's type sets both its span width and which holder binds it. Tapping a category card adds or
 * removes its entry in mSelectedCate and rebuilds the subcategory rows. Tapping a subcategory card
 * toggles its cate_id in the parent entry's child list, and every change ends in
 * notifyDataSetChanged so all holders recolor from the shared selection.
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

class CateSelectAdapter(private val mContext: Context, rv: RecyclerView) : RecyclerView.Adapter<CateSelectAdapter.BaseVH>() {
    private var TYPE_CATE_TITLE = 0
    private val TYPE_CATE_CONTENT = 1
    private val TYPE_SUBCATE_TITLE = 2
    private val TYPE_SUBCATE_CONTENT = 3
    /**
     * Row width in grid cells; titles take all 4, so one row holds 4 category or subcategory
     * cards.
     */
    private val GRID_SPAN = 4

    private val mLayoutInflater = LayoutInflater.from(mContext)
    private val mData = XList()
    /**
     * Picked categories, each keeping the cate_id values of its picked subcategories in child;
     * both holders read this list when binding and edit it on click.
     */
    private val mSelectedCate = mutableListOf<MyselfCateResp.SelectedCate>()
    /**
     * Looks up a category's CateInfo by id, so the subcategories of a picked entry, which stores
     * only an id, can be found.
     */
    private val mCateMap = mutableMapOf<Int, MyselfCateResp.CateInfo>()
    
    init {
        val gs = GridLayoutManager(mContext, GRID_SPAN)
        // content types (odd) take one cell, titles span the whole row
        gs.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when {
                    mData.getType(position) % 2 != 0 -> return 1
                    else -> return GRID_SPAN
                }
            }
        }
        rv.layoutManager = gs
    }

    /**
     * Returns the same list the adapter edits, so a caller reading it after taps sees the current
     * picks.
     */
    fun getMSelectedCate() = mSelectedCate
    
    fun setData(data: MyselfCateResp.MyselfCateWrapper?) {
        // Selection is reset before the rows are rebuilt, so the subcategory rows added below
        // reflect only the picks in data.
        mSelectedCate.clear()
        data?.catestr?.also { mSelectedCate += it }
        mCateMap.clear()
        data?.cateinfo?.forEach { 
            mCateMap[it.id] = it
        }
        
        mData.clearWithMeta()
        mData.replace(TYPE_CATE_TITLE, mutableListOf(TitleData("— 你感兴趣的类型(可多选) —")))
        mData.replace(TYPE_CATE_CONTENT, data?.cateinfo)
        
        mData.replace(TYPE_SUBCATE_TITLE, mutableListOf(TitleData("— 你感兴趣的主题（可多选） —")))
        // Subcategory rows follow the order of catestr; a picked id that is absent from cateinfo
        // looks up null in mCateMap.
        mSelectedCate.forEach { 
            mData.append(TYPE_SUBCATE_CONTENT, mCateMap[it.id]?.child)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when {
            // Both title types share one layout and holder; only the TitleData text differs.
            viewType == TYPE_CATE_TITLE || viewType == TYPE_SUBCATE_TITLE -> TitleVH(mLayoutInflater.inflate(R.layout.item_cate_select_title, parent, false))
            // Categories and subcategories inflate the same card layout but bind through different
            // holders, since their data types and click effects differ.
            viewType == TYPE_CATE_CONTENT -> CateVH(mLayoutInflater.inflate(R.layout.item_cate_select, parent, false))
            else -> SubCateVH(mLayoutInflater.inflate(R.layout.item_cate_select, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    override fun onBindViewHolder(holder: CateSelectAdapter.BaseVH, position: Int) {
        holder.bindData(mData.get(position))
    }

    /**
     * Each holder is its own click listener; the card holders register themselves in init.
     */
    abstract inner class BaseVH(override val containerView: View?): RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {
        abstract fun bindData(o: Any)
    }

    inner class TitleVH(containerView: View?) : BaseVH(containerView) {

        override fun bindData(o: Any) {
            // Rows holding anything other than TitleData are left unbound.
            if (o !is TitleData) {
                return
            }
            containerView!!.findViewById<TextView>(R.id.mCateSelectTitleView).apply {
                text = o.title
            }
        }

        override fun onClick(v: View?) {
        }
    }

    inner class CateVH(containerView: View?) : BaseVH(containerView) {

        init {
            // The listener is set once per holder; mItemData, updated on each bind, tells onClick
            // which category the recycled card now shows.
            containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setOnClickListener(this@CateVH) }
        }

        private var mItemData: MyselfCateResp.CateInfo? = null
        override fun bindData(o: Any) {
            if (o !is MyselfCateResp.CateInfo) {
                return
            }
            mItemData = o

            containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply {
                text = o.name
            }
            // A category counts as picked when its id appears in mSelectedCate; picked cards are
            // white on orange, the rest common_h2 on light_gray.
            if (mSelectedCate.map { it.id }.contains(o.id)) {
                containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply { setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.white, mContext.theme)) }
                containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.orange, mContext.theme)) }
            } else {
                containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply { setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.common_h2, mContext.theme)) }
                containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.light_gray, mContext.theme)) }
            }
        }

        override fun onClick(v: View?) {
            when {
                v == containerView!!.findViewById<CardView>(R.id.mCateNameCv) -> {
                    // Linear search for an existing pick of this category; only the first match is
                    // used.
                    var sameCate: MyselfCateResp.SelectedCate? = null
                    for (item in mSelectedCate) {
                        if (item.id == mItemData?.id) {
                            sameCate = item
                            break
                        }
                    }
                    // A new pick starts with an empty child list, and its subcategories are
                    // appended to the subcategory rows.
                    if (sameCate == null) { // 没选过
                        mSelectedCate.add(MyselfCateResp.SelectedCate().apply {
                            id = mItemData!!.id
                            child = mutableListOf()
                        })
                        mData.append(TYPE_SUBCATE_CONTENT, mItemData?.child)
                    } else { // 选过
                        // Removing the entry also drops any subcategory ids picked under it.
                        mSelectedCate.remove(sameCate)
                        // The subcategory rows are rebuilt from the remaining picks in order; for
                        // example, with picks [A, B], tapping A leaves [B] and shows only B's
                        // subcategories.
                        mData.replace(TYPE_SUBCATE_CONTENT, null)
                        mSelectedCate.forEach {
                            mData.append(TYPE_SUBCATE_CONTENT, mCateMap[it.id]?.child)
                        }
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }
    
    inner class SubCateVH(containerView: View?) : BaseVH(containerView) {

        init {
            containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setOnClickListener(this@SubCateVH) }
        }

        private var mItemData: MyselfCateResp.SubCateInfo? = null
        
        override fun bindData(o: Any) {
            if (o !is MyselfCateResp.SubCateInfo) {
                return
            }
            mItemData = o

            containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply {
                text = o.cate_name
            }
            // The card is colored from the pick whose id equals this subcategory's cate_pid: white
            // on selected_red when cate_id is in that pick's child list.
            mSelectedCate.forEach { selected ->
                if (selected.id == mItemData?.cate_pid) {
                    // A null child list is replaced with an empty one so that contains can run.
                    if (selected.child == null) {
                        selected.child = mutableListOf()
                    }
                    if (selected.child!!.contains(mItemData?.cate_id)) {
                        containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply { setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.white, mContext.theme)) }
                        containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.selected_red, mContext.theme)) }
                    } else {
                        containerView!!.findViewById<TextView>(R.id.mCateNameTv).apply { setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.common_h2, mContext.theme)) }
                        containerView!!.findViewById<CardView>(R.id.mCateNameCv).apply { setCardBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.light_gray, mContext.theme)) }
                    }
                }
            }
        }

        override fun onClick(v: View?) {
            when {
                v == containerView!!.findViewById<CardView>(R.id.mCateNameCv) -> {
                    // Finds the parent pick by cate_pid and toggles this cate_id in its child
                    // list; break stops after the first matching parent.
                    for (item in mSelectedCate) {
                        if (item.id == mItemData?.cate_pid) {
                            if (item.child == null) {
                                item.child = mutableListOf()
                            }
                            if (item.child!!.contains(mItemData?.cate_id)) {
                                item.child?.remove(mItemData!!.cate_id) // 取消
                            } else { // 没选过
                                item.child?.add(mItemData!!.cate_id) // 选中
                            }
                            break
                        }
                    }
                    // Redraws every row so the toggled card recolors from the updated list.
                    notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Row payload for the two title rows, bound by TitleVH.
     */
    data class TitleData(val title: String)
}
