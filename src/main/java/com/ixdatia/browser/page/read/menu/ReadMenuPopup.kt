/*
 * Builds the reader's popup menu from an inflated layout and routes each row's tap to a
 * MenuListener callback, to the feedback screen, or to flipping the auto-buy preference. The
 * constructor wires every click, creates the PopupWindow and paints the auto-buy row once. show()
 * then anchors the popup and dims the activity window, and the dismiss listener undoes that
 * dimming. Action rows close the popup after acting, while the auto-pay row keeps it open and
 * redraws itself from PrefsManager.
 */
package com.ixdatia.browser.page.read.menu

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.feedback.FeedbackActivity

/**
 * The reader's more menu (detail, share, download, report, feedback, auto-pay), shown below anchorView. It dims the host activity's window to 0.4 alpha while open
 * and restores it to 1 when closed.
 */
class ReadMenuPopup(context: Activity, anchorView: View?){

    var context = context
    var anchorView = anchorView

    private var mPopupWindow: PopupWindow? = null

    private var mIvisAuto:ImageView? = null
    private var mTvisAuto:TextView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.read_more_menu, null, false)
        val tvReportWrongChapter = view.findViewById<View>(R.id.ll_wrong_chapter)
        val llFeedBack = view.findViewById<View>(R.id.llFeedBack)
        val llShare = view.findViewById<View>(R.id.ll_share)
        val ll_isAutoPay = view.findViewById<View>(R.id.ll_isAutoPay)
        // mListener is read when the row is tapped, not here, so a listener passed to setListener
        // after construction still receives the callback.
        view.findViewById<View>(R.id.ll_detail).setOnClickListener { mListener?.onDetailClick(); mPopupWindow?.dismiss() }
        view.findViewById<View>(R.id.ll_download).setOnClickListener { mListener?.onDownloadClick(); mPopupWindow?.dismiss() }
        mIvisAuto=view.findViewById<ImageView>(R.id.mIvisAuto)
        mTvisAuto=view.findViewById<TextView>(R.id.mTvisAuto)
        tvReportWrongChapter?.setOnClickListener {
            mListener?.onReportWrongChapter()
            mPopupWindow?.dismiss()
        }
        llFeedBack?.setOnClickListener {
            FeedbackActivity.Factory.invoke(this@ReadMenuPopup.context)
            mPopupWindow?.dismiss()
        }
        llShare?.setOnClickListener {
           mListener?.onShareClick()
            mPopupWindow?.dismiss()
        }
        // This row flips the stored preference and redraws its icon and label without dismissing,
        // so the user sees the new state right away; for example, off becomes on and shows
        // ic_isauto_pay.
        ll_isAutoPay?.setOnClickListener {
            PrefsManager.setAutoBuy(!PrefsManager.isAutoBuy())
            setAutoStutes()
        }


        // The final true makes the window focusable, so it takes key and touch focus while shown.
        mPopupWindow =
            PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupWindow?.run {
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isTouchable = true
            // Every dismissal, including the ones the item clicks trigger, ends here and restores
            // full alpha after show() lowered it to 0.4.
            setOnDismissListener {
                this@ReadMenuPopup.context.window.let {
                    it.attributes = it.attributes.apply {
                        alpha = 1f
                    }
                }
            }
        }

        // Paints the initial state from the saved preference before the first show.
        setAutoStutes()
    }
    /**
     * Reads PrefsManager on every call, so the row always matches the stored value, even if it was
     * changed elsewhere.
     */
    fun setAutoStutes() {
        if (PrefsManager.isAutoBuy()) {
            mIvisAuto?.setImageResource(R.drawable.ic_isauto_pay)
            mTvisAuto?.setText("取消购买")
        } else {
            mIvisAuto?.setImageResource(R.drawable.ic_no_auto_pay)
            mTvisAuto?.setText("自动购买")
        }

    }
    private var mListener:ReadMenuPopup.MenuListener?=null
    /**
     * Returns this so calls can be chained, as in ReadMenuPopup(activity,
     * anchor).setListener(l).show().
     */
    fun setListener(l: MenuListener?): ReadMenuPopup {
        mListener=l
        return this
    }


    /**
     * Dims the whole host window after showing the popup. Only the dismiss listener set in init
     * brings the alpha back to 1.
     */
    fun show() {
        mPopupWindow?.showAsDropDown(anchorView)
        context.window.let {
            it.attributes = it.attributes.apply {
                alpha = 0.4f
            }
        }
    }

    /**
     * Feedback and auto-pay have no callbacks here because the popup handles them itself.
     */
    interface MenuListener {
        fun onDetailClick(): Unit

        fun onShareClick(): Unit

        fun onDownloadClick(): Unit

        fun onReportWrongChapter(): Unit
    }


}
