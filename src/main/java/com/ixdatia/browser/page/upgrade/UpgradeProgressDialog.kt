/*
 * Shows an upgrade dialog that starts the download service and draws its progress as a bar whose
 * width follows percentages received over the event bus. Download events resize the bar and move a
 * cursor and a label to its end. A failure event or reaching 100 closes the dialog, and closing
 * unregisters it from the bus.
 */
package com.ixdatia.browser.page.upgrade

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.UpgradeDownloadEvent
import com.ixdatia.browser.bean.support.UpgradeFailEvent
import com.ixdatia.browser.service.UpgradeService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpgradeProgressDialog(context: Context, downloadUrl: String?, forceUpgrade: Int = 0) :
    Dialog(context) {
    private var mProgressTv: TextView? = null
    private var mProgressView: View? = null
    private var mProgressBgView: View? = null
    private var mCursorIv: ImageView? = null
    private var mDownloadUrl: String? = downloadUrl
    private var mForceUpgrade: Int = forceUpgrade

    override fun onCreate(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade_progress)
        mProgressTv = findViewById<TextView>(R.id.tv_progress)
        mProgressView = findViewById<View>(R.id.view_progress)
        mProgressBgView = findViewById<View>(R.id.view_progress_bg)
        mCursorIv = findViewById<ImageView>(R.id.iv_cursor)
        (mProgressView?.background as GradientDrawable).setColor(
            ResourcesCompat.getColor(
                context.resources,
                R.color.colorPrimary,
                context.theme
            )
        )
        UpgradeService.invoke(context, mDownloadUrl)
        // Only the value 1 blocks cancelling with the back key; any other value leaves the dialog
        // cancelable.
        if (mForceUpgrade == 1)
            setCancelable(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveProgress(event: UpgradeDownloadEvent) {
        setProgress(event.progress)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveProgress(event: UpgradeFailEvent) {
        dismiss()
    }

    override fun show() {
        super.show()
        // Posted so it runs after layout; before that the background width is 0 and the bar could
        // not be sized.
        mProgressView?.post { setProgress(0) }
    }

    override fun dismiss() {
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    private fun setProgress(progress: Int) {
        val layoutParams = mProgressView?.layoutParams
        // Multiplies before dividing so integer math keeps precision: with a background 400 px
        // wide at 25, the width is 100.
        val width = mProgressBgView!!.width * progress / 100
        layoutParams?.width = width
        mProgressView?.layoutParams = layoutParams
        // Centers the cursor on the bar's right end: with left 10, width 100 and cursor width 20,
        // x is 100.
        mCursorIv?.x = (mProgressView!!.left + width - mCursorIv!!.width / 2).toFloat()
        mProgressTv?.x = (mProgressView!!.left + width - mProgressTv!!.width / 2).toFloat()
        mProgressTv?.text = "${progress}%"
        // Dismissing also unregisters from the event bus, so later events are not received.
        if (progress == 100) dismiss()
    }
}
