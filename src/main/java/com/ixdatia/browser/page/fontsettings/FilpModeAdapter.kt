/*
 * Lists flip-mode choices and marks the row whose type equals the flip style stored in
 * PrefsManager. Each row reads the stored style again when bound, so the check follows the
 * preference, not adapter state. A tap either rejects type 3 with a toast while full-screen mode
 * is on, or stores the new style, rebinds every row and asks the read screen to be recreated.
 */
package com.ixdatia.browser.page.fontsettings

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.bean.FIlpModeBean
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.utils.ToastUtils

class FilpModeAdapter(context: Activity) : RecyclerView.Adapter<FilpModeAdapter.VH>() {

    /**
     * The adapter's own list: setData clears and refills it, so later changes to the caller's list
     * object do not reach the adapter.
     */
    private val mData = mutableListOf<FIlpModeBean>()
    private val mContext = context
    private val mLayoutInflater = LayoutInflater.from(mContext)

    fun setData(list: List<FIlpModeBean>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = mLayoutInflater.inflate(R.layout.item_filp, parent, false)
        return VH(view)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mFontTv: TextView?
        private val mRightIv: ImageView
        private var mItemData: FIlpModeBean? = null

        init {
            mFontTv = itemView.findViewById(R.id.tv_filp)
            mRightIv = itemView.findViewById(R.id.iv_right)
            itemView.setOnClickListener(this)
        }

        fun bindData(item: FIlpModeBean) {
            mItemData = item
            mFontTv?.text = item.name
            val currentFontType = PrefsManager.getFlipStyle()
            // Only rows whose type equals the stored style show the check, and if no item matches,
            // no row is marked.
            if (item.type == currentFontType) {
                mRightIv.visibility = View.VISIBLE
            } else {
                mRightIv.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            mItemData?.run {
                val settingManager = SettingManager.getInstance()
                // Type 3 (scroll flipping) can't be combined with full-screen mode
                if (settingManager.isFullScreenEnable && mItemData?.type == 3) {
                    ToastUtils.showSingleLongToast("设置失败! 全屏翻页 不支持 滚动翻书")
                } else {
                    // A null type falls back to 0. The full refresh is needed because the row that
                    // was checked before, held by another holder, must drop its check.
                    PrefsManager.setFlipStyle(mItemData?.type ?: 0)
                    notifyDataSetChanged()
                    EventManager.postRecreateReadActivity()
                }
            }
        }
    }
}
