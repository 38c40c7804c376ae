/*
 * Builds a dialog without a title in code: a centred vertical column with a spinner above a
 * loading label, on a transparent window. Instances are made only through create.
 */
package com.ixdatia.browser.commonViews.loading

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The spinner a screen shows while it waits for the network (BaseActivity.showLoading).
 */
class LoadingDialog private constructor(context: Context) : Dialog(context) {

    init {
        // This must run before setContentView, because the platform rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the spinner and the text visible, without
        // the usual dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = "加载中..."
        content.addView(text)
        setContentView(content)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): LoadingDialog = LoadingDialog(context)
    }
}
