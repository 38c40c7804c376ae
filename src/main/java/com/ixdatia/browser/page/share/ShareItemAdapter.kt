/*
 * Shows share platforms as a list of rows with an icon and a label. Tapping a row closes the
 * owning ShareDialog, shares the page through UmengManager and records an analytics event. setData
 * fills the list, onCreateViewHolder inflates each row, and onBindViewHolder passes that row's
 * platform to VH.bindData, which sets the visuals and the click handler. The url, title, des and
 * img fields are read only when a row is tapped, so changing them after binding still affects
 * later shares.
 */
package com.ixdatia.browser.page.share

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.manager.UmengManager
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareItemAdapter(val context: Activity,
                       var url: String = "", var title: String =  "",
                       var des: String =  "", var img: String =  "",
                       var mUmShareDialog: ShareDialog):
        RecyclerView.Adapter<ShareItemAdapter.VH>() {
    /**
     * Platforms in display order; only setData changes this list.
     */
    private val mData: MutableList<SHARE_MEDIA> = ArrayList()
    private val mLayoutInflater = LayoutInflater.from(context)


    /**
     * Copies the caller's list, so later changes to that list have no effect until setData is
     * called again. A null list leaves the adapter empty, and every call redraws all rows.
     */
    fun setData(list: List<SHARE_MEDIA>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData.get(position))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_share, parent, false))
    }

    inner  class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable, so a layout without these ids leaves the row blank instead of
         * throwing.
         */
        var shareTypeIv: ImageView? = itemView.findViewById(R.id.shareTypeIv)
        var shareTypeTv: TextView? = itemView.findViewById(R.id.shareTypeTv)

        /**
         * Only the five listed platforms set an icon and label. Each bind replaces the row's
         * earlier click listener.
         */
        fun bindData(platfrom: SHARE_MEDIA?) {
            if (platfrom == SHARE_MEDIA.WEIXIN) {
                shareTypeTv?.text = "微信"
                shareTypeIv?.setImageResource(R.drawable.ic_weixin)
            } else if (platfrom == SHARE_MEDIA.QQ) {
                shareTypeTv?.text = "QQ"
                shareTypeIv?.setImageResource(R.drawable.ic_qq_share)
            } else if (platfrom == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareTypeTv?.text = "朋友圈"
                shareTypeIv?.setImageResource(R.drawable.ic_weixin_circle)
            } else if (platfrom == SHARE_MEDIA.QZONE) {
                shareTypeTv?.text = "QQ空间"
                shareTypeIv?.setImageResource(R.drawable.ic_qqzone)
            } else if (platfrom == SHARE_MEDIA.SINA) {
                shareTypeTv?.text = "微博"
                shareTypeIv?.setImageResource(R.drawable.ic_sina_share)
            }

            // Close the dialog, share to the chosen platform and record which one was used
            itemView?.setOnClickListener {
                mUmShareDialog.dismiss()
                if (platfrom != null) {
                    UmengManager.share(context, platfrom, url, title, des, img)
                    // The label given to the event matches the row's on-screen text. Any other
                    // platform records an empty string.
                    var item = ""
                    if (platfrom == SHARE_MEDIA.WEIXIN) {
                        item = "微信"
                    } else if (platfrom == SHARE_MEDIA.QQ) {
                        item = "QQ"
                    } else if (platfrom == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        item = "朋友圈"
                    } else if (platfrom == SHARE_MEDIA.QZONE) {
                        item = "QQ空间"
                    } else if (platfrom == SHARE_MEDIA.SINA) {
                        item = "微博"
                    }
                    XsApp.getInstance().trackEventWithValue(UiStrings.SHARE_CLICK_EVENT, item)
                }
            }
        }
    }
}
