/*
 * Shows an untitled, transparent-framed dialog with a description and a confirm view that
 * dismisses it; outside touches don't cancel it.
 */
package com.ixdatia.browser.page.pushprompt

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.ixdatia.browser.R

class PushPromptDialog(context: Context?, var desc: String?) : Dialog(context) {

    var mDescTv: TextView? = null
    var mConfirmView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede setContentView, which fixes window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_push_prompt)

        mDescTv = findViewById(R.id.tv_desc)
        mConfirmView = findViewById(R.id.view_confirm)
        mConfirmView?.setOnClickListener {
            dismiss()
        }

        // Read only here, so later changes to desc don't update a shown dialog.
        mDescTv?.text = desc
    }
}
