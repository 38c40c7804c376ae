/*
 * Shows a one-column list that can open with a header block (a fixed title, a paged banner of
 * finished items shown two per page, and a divider), followed by a title row and one row per item.
 * The constructor installs a grid layout manager on the given RecyclerView and attaches this
 * adapter to it. setSnatchData refills the shared typed list mData and redraws everything. Each
 * position's masked type picks a holder, and bindData fills it. The banner holder pairs its items,
 * wraps the pages for looping and lets CustomBanner request each page through bindView.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.commonViews.CustomBanner.CustomBanner
import com.ixdatia.browser.commonViews.readprofit.SnatchProgressView
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

import kotlinx.android.extensions.LayoutContainer

class SnatchAdapter(var mContext: Context, var rv: RecyclerView) :

    RecyclerView.Adapter<SnatchAdapter.BaseVH>() {

    companion object {
        /**
         * The span lookup below returns SPAN for every position, so each row spans all 4 columns
         * and the grid acts as a single column.
         */
        val SPAN = 4
        /**
         * Each view type sits in bits 24 to 30, for example 11 shl 24 = 0x0B000000, so the
         * 0x7f000000 mask in getItemViewType keeps it intact.
         */
        val TYPE_TTILE = 1 shl 24
        val TYPE_TTILE_DES = 2 shl 24
        val TYPE_BANNER = 10 shl 24
        val TYPE_SNATCH_LIST = 11 shl 24
        val TYPE_FOOT = 20 shl 24

    }

    private val mLayoutInflater: LayoutInflater

    protected val mData = XList()

    /**
     * The inflater is assigned before initLayoutManager because attaching the adapter there can
     * lead to view creation.
     */
    init {
        mLayoutInflater = LayoutInflater.from(mContext);
        initLayoutManager()
    }

    private fun initLayoutManager() {
        val layoutManager = GridLayoutManager(mContext, SPAN)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return SPAN
            }
        })

        rv.layoutManager = layoutManager
        rv.adapter = this

    }

    /**
     * The header block (title, banner, divider) is added only for a non-null, non-empty finished
     * list, while the title row and item list are always added. The banner holder relies on this,
     * because it indexes the first and last pairs.
     */
    fun setSnatchData(finishSnatchList: List<SnatchResp.SnatchBean>?, title: String, list: List<SnatchResp.SnatchBean>?) {
        mData.clear()
        finishSnatchList?.let {
            if (it.size != 0) {
                mData.replaceWithItem(TYPE_TTILE, "即将为您揭晓")
                mData.replaceWithItem(TYPE_BANNER, it)
                mData.replaceWithItem(TYPE_FOOT, Any())
            }
        }
        mData.replaceWithItem(TYPE_TTILE_DES, title)
        mData.replace(TYPE_SNATCH_LIST, list)
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        // Clears the low 24 bits and bit 31 of the stored type, so for example 0x0B000005 maps to
        // 0x0B000000 (TYPE_SNATCH_LIST).
        return mData.getType(position) and 0x7f000000
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        var vh: BaseVH
        // Both title types share one layout and holder. Any type not matched here, including
        // TYPE_SNATCH_LIST, gets an item row.
        if (viewType == TYPE_TTILE || viewType == TYPE_TTILE_DES) {
            val view = mLayoutInflater.inflate(R.layout.view_title_des, parent, false)
            vh = TitleVH(view)
        } else if (viewType == TYPE_FOOT) {
            val view = mLayoutInflater.inflate(R.layout.view_footer_divider_10, parent, false)
            vh = FooterVH(view)
        } else if (viewType == TYPE_BANNER) {
            val view = mLayoutInflater.inflate(R.layout.view_snatch_banner, parent, false)
            vh = BannerVH(view)
        } else {
            val view = mLayoutInflater.inflate(R.layout.lt_snatch_takepart, parent, false)
            vh = SnatchVH(view)
        }
        return vh
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    /**
     * The stored object is handed over as-is, and each holder casts or checks it for its own type.
     */
    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        val o = mData.get(position)
        holder.bindData(o)
    }

    /**
     * Implementing LayoutContainer exposes containerView for Kotlin Android extensions lookups.
     */
    abstract class BaseVH(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        abstract fun bindData(any: Any)
    }

    /**
     * Fills a title row from a String. "A,B" sets the title to A and shows the description B,
     * parts after the second comma are dropped, and text without a comma hides the description.
     * Non-String data leaves the row unchanged.
     */
    class TitleVH(itemView: View) : BaseVH(itemView) {
        override fun bindData(any: Any) {
            if (any is String) {
                if (any.contains(",")) {
                    val list = any.split(",")
                    containerView.findViewById<TextView>(R.id.tvTitle).text = list[0]
                    containerView.findViewById<TextView>(R.id.tvDes).text = list[1]
                    containerView.findViewById<TextView>(R.id.tvDes).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.tvTitle).text = any
                    containerView.findViewById<TextView>(R.id.tvDes).visibility = View.GONE
                }
            }
        }
    }

    /**
     * The divider layout is static, so there is nothing to bind.
     */
    class FooterVH(itemView: View) : BaseVH(itemView) {
        override fun bindData(any: Any) {
        }
    }

    /**
     * mapViews and bnannerData are parallel lists: index i holds the page view and the item pair
     * for wrapped page i.
     */
    inner class BannerVH(itemView: View) : BaseVH(itemView) {
        var mapViews = arrayListOf<View>()
        var bnannerData = arrayListOf<NatchBannerBean>()
        private var boundData: Any? = null
        /**
         * Called by CustomBanner with an index into the wrapped page list. A status other than 3
         * (or null) shows the draw time, and status 3 shows the winning number. Click listeners
         * are reset on every call. mContext must be an Activity or the cast in them throws.
         */
        fun bindView(position: Int): View {
            val view = mapViews[position]
            val cardView1 = view.findViewById<CardView>(R.id.cardView1)
            val cardView2 = view.findViewById<CardView>(R.id.cardView2)
            val tvNum1 = view.findViewById<TextView>(R.id.tvNum1)
            val sdvImg1 = view.findViewById<SimpleDraweeView>(R.id.sdvImg1)
            val tvDes1 = view.findViewById<TextView>(R.id.tvDes1)
            val bannerBean = bnannerData[position]
            bannerBean.any.let {
                if (it.status == null || it.status != 3) {
                    tvNum1.text = "开奖时间：${it.open_time}"
                } else {
                    tvNum1.text = "中奖号：${it.lottery_number}"
                }
                ImgLoader.loadBookCover(sdvImg1, it.image_url)
                tvDes1.text = it.title
            }

            if (bannerBean.any2 == null) {
                // INVISIBLE keeps the empty second card's space, so a lone item keeps the same
                // width as paired ones.
                cardView2.visibility = View.INVISIBLE
            } else {
                cardView2.visibility = View.VISIBLE
                val sdvImg2 = view.findViewById<SimpleDraweeView>(R.id.sdvImg2)
                val tvNum2 = view.findViewById<TextView>(R.id.tvNum2)
                val tvDes2 = view.findViewById<TextView>(R.id.tvDes2)
                bannerBean.any2?.let {
                    if (it.status == null || it.status != 3) {
                        tvNum2.text = "开奖时间：${it.open_time}"
                    } else {
                        tvNum2.text = "中奖号：${it.lottery_number}"
                    }
                    ImgLoader.loadBookCover(sdvImg2, it.image_url)
                    tvDes2.text = it.title
                }
            }

            cardView1.setOnClickListener {
                DialogUtils.showSnatchWinDialog(mContext as Activity, bannerBean.any)
            }
            cardView2.setOnClickListener {
                bannerBean.any2?.let {
                    DialogUtils.showSnatchWinDialog(mContext as Activity, it)
                }

            }
            return view
        }

        /**
         * The skip check uses List equality, which compares elements, so a new list with equal
         * items also skips the rebuild.
         */
        override fun bindData(any: Any) {
            // The pages are rebuilt only when the bound list changes.
            if (bnannerData.size != 0 && boundData == any)
                return
            bnannerData.clear()
            mapViews.clear()
            boundData = any
            val originData = any as List<SnatchResp.SnatchBean>
            val tmpData = arrayListOf<NatchBannerBean>()
            // Pair up consecutive items; an odd last item gets an empty second slot
            var tmp: SnatchResp.SnatchBean? = null
            // Trace for 5 items: pairs (0,1), (2,3), then item 4 is last with tmp null, so it gets
            // (4,null). For 4 items, y=3 finds tmp holding item 2 and adds (2,3).
            for (y in 0 until originData.size)
                if (tmp != null)
                    if (y == originData.size - 1) {
                        tmpData.add(NatchBannerBean(tmp, originData[y]))
                    } else {
                        tmpData.add(NatchBannerBean(tmp, originData[y]))
                        tmp = null
                    }
                else {
                    tmp = originData[y]
                    if (y == originData.size - 1)
                        tmpData.add(NatchBannerBean(tmp, null))
                }


            // Wrap with the last page in front and the first page at the end for looping
            for (x in 0..tmpData.size + 1) {
                var bean: NatchBannerBean
                if (x == 0) {
                    bean = tmpData[tmpData.size - 1]
                } else if (x == tmpData.size + 1) {
                    bean = tmpData[0]
                } else {
                    bean = tmpData[x - 1]
                }
                bnannerData.add(bean)
                mapViews.add(LayoutInflater.from(mContext).inflate(R.layout.lt_snatch_banner, null))
            }

            // The banner gets the real page count (3 in the example above), not the wrapped size.
            containerView.findViewById<CustomBanner>(R.id.customBanner).setCountSize(tmpData.size)
            containerView.findViewById<CustomBanner>(R.id.customBanner).setItemViewCreator { bindView(it) }
        }
    }

    /**
     * itemData keeps the bound item so the click listener, set once per holder, always acts on the
     * current row.
     */
    inner class SnatchVH(itemView: View) : BaseVH(itemView) {
        var itemData: SnatchResp.SnatchBean? = null

        init {
            itemView.setOnClickListener {
                itemData?.let {
                    // Only status 1 opens the detail screen. The item's id must then be non-null,
                    // or !! throws.
                    if (it.status != null && it.status == 1) {
                        SnatchInfoActivity.Factory.invoke(mContext as Activity, it.id!!)
                    }

                }
            }
        }

        override fun bindData(any: Any) {
            val bean = any as SnatchResp.SnatchBean
            itemData = any as SnatchResp.SnatchBean
            ImgLoader.loadBookCover(containerView.findViewById<SimpleDraweeView>(R.id.sdvImg), any.image_url)
            containerView.findViewById<TextView>(R.id.tvGoodsName).text = any.title
            containerView.findViewById<TextView>(R.id.tvGoodsCoin).text = any.total_coin.toString()
            // mutate() gives this row its own copy of the drawable's state, so recoloring it does
            // not recolor other views that share the same background resource.
            val bgShap = containerView.findViewById<TextView>(R.id.tvTakePart).background.mutate() as GradientDrawable
            // Any status other than 1 (including null) sets the progress view to status 0 and
            // grays out the join button.
            if (any.status == null || any.status != 1) {
                containerView.findViewById<SnatchProgressView>(R.id.spView).setStatus(0)
                bgShap.setColor(Color.parseColor("#EEEEEE"))
                containerView.findViewById<TextView>(R.id.tvTakePart).setTextColor(Color.parseColor("#999999"))
            } else {
                // The percentage uses integer division, so 3 filled out of 8 gives 300 / 8 = 37.
                containerView.findViewById<SnatchProgressView>(R.id.spView).setProgress(any.fulfil_number * 100 / any.total_number)
                bgShap.setColor(Color.parseColor("#FA4028"))
                containerView.findViewById<TextView>(R.id.tvTakePart).setTextColor(Color.parseColor("#FFFFFF"))
            }
        }

    }

    /**
     * Holds one banner page: the first item is always present, and the second is null when an odd
     * item count leaves the last item alone.
     */
    data class NatchBannerBean(var any: SnatchResp.SnatchBean, var any2: SnatchResp.SnatchBean?)
}
