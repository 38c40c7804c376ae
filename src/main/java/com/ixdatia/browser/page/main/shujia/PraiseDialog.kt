/*
 * Asks the user to rate the app in a store, and the dialog cannot be closed by tapping outside it.
 * The left button saves the current time under RECORD_WEEK and closes. The right button tries to
 * open this app's store listing in the package named by destChannel, records the outcome in the
 * default SPUtils store, and then closes whatever the outcome.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.SPUtils
import com.ixdatia.browser.R
import kotlinx.android.synthetic.main.dialog_praise.*

class PraiseDialog(var mContext: Activity, var destChannel: String) : Dialog(mContext) {

    companion object {
        /**
         * These are the preference keys shared with any code that reads the rating state; being
         * var, they can be reassigned at runtime.
         */
        var USER_PRAISE: String = "user_praise"
        var RECORD_WEEK: String = "record_week"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_praise)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window.attributes
        attributes.dimAmount = 0.4f
        window.attributes = attributes
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(false)
        viewLeft.setOnClickListener {
            SPUtils.getInstance().put(RECORD_WEEK, System.currentTimeMillis())
            dismiss()
        }
        viewRight.setOnClickListener {
            marketPraise()
            dismiss()
        }
    }

    fun marketPraise() {
        try {
            // The market URI is built from this app's own package name, so it always points at
            // this app's listing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${mContext.packageName}"))
            // Setting the package limits resolution to destChannel. If that app is absent,
            // startActivity throws and the catch below runs instead.
            intent.`package` = destChannel
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
            // This is written as soon as the store activity starts, so it means the store was
            // opened, not that a rating was left.
            SPUtils.getInstance().put(USER_PRAISE, true)
        } catch (e: Exception) {
            // On failure the time is stamped under RECORD_WEEK, the same as when the left button
            // is pressed.
            SPUtils.getInstance().put(USER_PRAISE, false)
            SPUtils.getInstance().put(RECORD_WEEK, System.currentTimeMillis())
            e.printStackTrace()
        }
    }

    override fun show() {
        super.show()
    }

}
