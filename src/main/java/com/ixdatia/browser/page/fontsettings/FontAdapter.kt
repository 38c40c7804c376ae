/*
 * Shows the reader's font choices, each as a name or a preview image, with a state on the right: a
 * download label when the font is missing, a check when it is the current font, or nothing.
 * Tapping the download label starts DownloadFontService, and each attached row listens on the
 * default EventBus for FontDownloadEvent, growing a progress bar for its own font type. At 100 the
 * font becomes the read font and the read screen is recreated. Tapping a downloaded, unselected
 * font selects it, recreates the read screen and finishes the host activity.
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
import com.ixdatia.browser.bean.FontData
import com.ixdatia.browser.bean.support.FontDownloadEvent
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.FontManager
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.service.DownloadFontService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FontAdapter(context: Activity) : RecyclerView.Adapter<FontAdapter.VH>() {

    private val mData = mutableListOf<FontData>()
    /**
     * Typed as Activity because rows pass it to DownloadFontService and call finish on it after a
     * font is chosen.
     */
    val mContext = context
    private val mLayoutInflater = LayoutInflater.from(mContext)

    fun setData(list: List<FontData>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = mLayoutInflater.inflate(R.layout.item_font, parent, false)
        return VH(view)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mFontTv: TextView?
        private val mFontIv: ImageView
        private val mRightIv: ImageView
        private val mRightTv: TextView
        private val mProgressView: View
        private var mItemData: FontData? = null

        init {
            mFontTv = itemView.findViewById(R.id.tv_font)
            mFontIv = itemView.findViewById(R.id.iv_font)
            mRightIv = itemView.findViewById(R.id.iv_right)
            mRightTv = itemView.findViewById(R.id.tv_right)
            mProgressView = itemView.findViewById(R.id.view_progress)
            itemView.setOnClickListener(this)
            // A row is subscribed while it is attached, so incoming events are matched against the
            // item it shows; the view's own detach also comes when the whole screen goes.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    registerBus()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    unRegisterBus()
                }
            })
            // A download starts only while FontManager reports the font missing, so once the file
            // exists this tap does nothing. While it is still missing, each tap starts the service
            // again.
            mRightTv.setOnClickListener {
                mItemData?.run {
                    if (!FontManager.isExist(mItemData!!.type)) {
                        DownloadFontService.invoke(mContext, mItemData!!)
                    }
                }
            }
        }

        fun registerBus() {
            EventBus.getDefault().register(this)
        }

        fun unRegisterBus() {
            EventBus.getDefault().unregister(this)
        }

        /**
         * Runs on the main thread because it changes layout params. Every registered row receives
         * each event and ignores events for another font type.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onDownload(event: FontDownloadEvent) {
            mItemData?.run {
                if (event.type != mItemData?.type) return@run
                // Progress bar width follows the download percentage
                var lp = mProgressView.layoutParams
                // Multiplying before dividing keeps integer precision: progress 33 on a 300 px row
                // gives 33 * 300 / 100 = 99 px, where 33 / 100 first would give 0. A row with
                // width 0 keeps an empty bar.
                lp?.width = event.progress * itemView.width / 100
                mProgressView.layoutParams = lp
                // On completion the bar collapses, the downloaded font is saved as the read font
                // directly through PrefsManager, and every row is rebound so each works out its
                // right-hand state again.
                if (event.progress == 100) {
                    lp?.width = 0
                    mProgressView.layoutParams = lp
                    PrefsManager.setReadFont(this.type)
                    EventManager.postRecreateReadActivity()
                    notifyDataSetChanged()
                }
            }
        }

        fun bindData(item: FontData) {
            mItemData = item
            // The system font (XITONG) shows its name, and every other listed type clears the text
            // and shows a preview image. A type with no branch keeps the text and image the
            // recycled view showed before.
            when (item.type) {
                FontManager.XITONG -> {
                    mFontTv?.text = item.name
                    mFontIv.visibility = View.GONE
                }
                FontManager.SIYUAN_HEITI -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_heiti)
                }
                FontManager.FANGZHENG_XINKAI -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_kaiti)
                }
                FontManager.FANGZHENG_XINSONG -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_songti)
                }
                FontManager.FANGZHENG_ZHUNYUAN -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_zhuanyuan)
                }
                FontManager.YAPI -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_yapi)
                }
                FontManager.MIAOWU -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_miaowuti)
                }
                FontManager.WENQUANYI -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_wenquanyi)
                }
                FontManager.HUAKANGSHAONV -> {
                    mFontTv?.text = ""
                    mFontIv.visibility = View.VISIBLE
                    mFontIv.setImageResource(R.drawable.read_font_huakangshaonv)
                }
            }
            // Existence is checked before selection, so a missing font shows only the download
            // label. A present, current font shows the check, and a present, unselected font shows
            // neither.
            if (!FontManager.isExist(item.type)) {
                mRightIv?.visibility = View.GONE
                mRightTv?.visibility = View.VISIBLE
            } else if (FontManager.isSelected(item.type)) {
                mRightIv?.visibility = View.VISIBLE
                mRightTv?.visibility = View.GONE
            } else {
                mRightIv?.visibility = View.GONE
                mRightTv?.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            mItemData?.run {
                // Taps on missing or already selected fonts do nothing; missing fonts are fetched
                // through the download label instead. The activity finishes only after the font is
                // saved and the recreate event is posted.
                if (FontManager.isExist(this.type) && !FontManager.isSelected(this.type)) {
                    FontManager.setCurrentFont(this.type)
                    EventManager.postRecreateReadActivity()
                    notifyDataSetChanged()
                    mContext.finish()
                }
            }
        }
    }
}
