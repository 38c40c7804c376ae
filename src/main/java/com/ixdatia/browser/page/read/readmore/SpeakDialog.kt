/*
 * The dialog spans the full width at the bottom of the screen and passes each choice to the
 * Callback given through setCallback. Every listener reads callback only when it fires, so a
 * callback set after show still gets the clicks, and with none set the buttons only dismiss. Stop
 * and confirm report first and then dismiss. Since dismiss does not fire the cancel listener,
 * confirm is reported once, while back or an outside tap reports it through cancel.
 */
package com.ixdatia.browser.page.read.readmore

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.page.fontsettings.SpeakTimeAdapter

/**
 * Shown while the book is read aloud: pause or resume, stop, a timer in minutes, and confirm,
 * which goes on reading. leftSpeakingTime is the timer's whole minutes left, -1 without timer.
 */
class SpeakDialog(private val activity: Activity, private val leftSpeakingTime: Int) : Dialog(activity) {

    interface Callback {
        fun onPauseRequested()
        fun onResumeRequested()
        fun onStopRequested()
        fun onTimerChanged(minute: Int)
        fun onConfirm()
    }

    private var callback: Callback? = null
    private var paused = false

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, and the layout and gravity
        // below only take effect once setContentView has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_speak)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)

        // The text is fixed when the dialog is created and does not count down while the dialog
        // stays open.
        findViewById<TextView>(R.id.tv_speak_left).text =
            if (leftSpeakingTime < 0) "未设置定时" else "${leftSpeakingTime}分钟后停止朗读"
        val adapter = SpeakTimeAdapter(activity)
        adapter.setData(listOf(15, 30, 60, 90))
        adapter.onSelectTimeListener = { callback?.onTimerChanged(it) }
        findViewById<RecyclerView>(R.id.rv_speak_time).apply {
            layoutManager = GridLayoutManager(activity, 5)
            this.adapter = adapter
        }
        val pause = findViewById<TextView>(R.id.tv_speak_pause)
        pause.setOnClickListener {
            // paused starts false in each new dialog, so the first tap always asks to pause and
            // relabels the button.
            paused = !paused
            if (paused) callback?.onPauseRequested() else callback?.onResumeRequested()
            pause.text = if (paused) "继续" else "暂停"
        }
        findViewById<TextView>(R.id.tv_speak_stop).setOnClickListener {
            callback?.onStopRequested()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_speak_confirm).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
        // Closing the dialog any other way also goes on reading.
        setOnCancelListener { callback?.onConfirm() }
    }
}
