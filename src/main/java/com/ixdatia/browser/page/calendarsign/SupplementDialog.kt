/*
 * Shows a make-up sign-in dialog for one day, with the reward count taken from XsApp.sign_count.
 * Tapping its button closes the dialog and passes days and mPos to the listener's onSign with
 * false as the third argument. The dialog takes 82% of the screen width and 38% of its height,
 * over a 0.4 dim.
 */
package com.ixdatia.browser.page.calendarsign

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp

class SupplementDialog(
    context: Context,
    var mOnSignClickListener: CalendarWeekAdapter.OnSignClickListener,
    var days: Int?,
    var mPos: Int
) : Dialog(
        context
) ,View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_supplement)
        val lp = window.attributes
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Fractions are truncated by toInt, so a 1080-pixel-wide screen gives 885 rather than
        // 885.6.
        var width=(context.resources.displayMetrics.widthPixels*0.82).toInt()
        var height=(context.resources.displayMetrics.heightPixels*0.38).toInt()
        window.setLayout(width, height)

        findViewById<TextView>(R.id.mSupplementTv).setOnClickListener(this)
        findViewById<TextView>(R.id.tip2).text=String.format("补签获得%s书券",XsApp.sign_count)
    }

    override fun onClick(v: View?) {
        if (v==findViewById<TextView>(R.id.mSupplementTv)){
            dismiss()
            // The dialog is dismissed first, so it is already closed when the listener runs.
            mOnSignClickListener.onSign(days,mPos,false)
        }
    }
}
