/*
 * Shows an untitled dialog that cannot be cancelled, whose prompt text animates with zero to three
 * trailing dots. show() starts an RxJava interval that ticks every 500 ms and is observed on the
 * main thread, and dismiss() unsubscribes it. The ticker therefore runs only while the dialog is
 * shown, and subScription is the handle the two share.
 */
package com.ixdatia.browser.page.localbook

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.subscriber.EmptySubscriber
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class TransferingDialog : Dialog {
    /**
     * Handle of the running ticker; null when none is active.
     */
    var subScription: Subscription? = null
    private var mPromptTv: TextView?=null

    constructor(context: Context) : super(context) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_transfering)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mPromptTv = findViewById(R.id.tv_prompt)
    }

    private fun startTransfering() {
        // Cancelling any earlier ticker first means repeated show() calls never leave two
        // intervals writing the text.
        finishTransfering()
        subScription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : EmptySubscriber<Long>() {
                override fun onNext(aLong: Long) {
                    super.onNext(aLong)
                    // The tick count modulo 4 picks the suffix. Tick 5 gives 1, which is one dot
                    // padded with spaces so the text width stays three characters.
                    val hasChar = (aLong % 4).toInt()
                    mPromptTv?.text = "书籍导入中" + when(hasChar) {
                        0 -> "   "
                        1 -> ".  "
                        2 -> ".. "
                        else -> "..."
                    }
                }
            })
    }

    private fun finishTransfering() {
        subScription?.let {
            if(!it.isUnsubscribed) it.unsubscribe()
        }
        subScription = null
    }

    override fun show() {
        startTransfering()
        super.show()
    }

    override fun dismiss() {
        finishTransfering()
        super.dismiss()
    }
}
