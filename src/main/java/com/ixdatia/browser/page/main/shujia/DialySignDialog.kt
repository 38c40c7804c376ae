/*
 * Shows a dimmed, title-less reward dialog that has two modes. When signBean is set, it shows
 * today's coins and a line with tomorrow's coin amount picked out in red. Otherwise, when
 * loginBean is set, it shows the login reward with a different image and hides that line. signBean
 * wins if both are given, and if neither is set the layout's own content stays as it is. Tapping
 * mAnimView closes the dialog and then calls AddressSelection.onSignRewardClick.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.ReadRewardResp
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.manager.AddressSelection
import kotlinx.android.synthetic.main.dialog_shelf_sign.*

class DialySignDialog(var mContext: Activity, var signBean: SignResp.SignBean?=null, var loginBean: ReadRewardResp.ReadRewardBean?=null) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shelf_sign)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window.attributes
        attributes.dimAmount = 0.4f
        window.attributes = attributes
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        if (signBean!=null){
            tvSignCount.text = "+${signBean?.today_coin}酷币"
            val contiStr = "明日签到 + ${signBean?.tomorrow_coin}酷币哟"
            val contiSpanStr = SpannableString(contiStr)
            // The span covers only the amount and its unit. With tomorrow_coin = 20, subStart is 7
            // and the end is 7 + 4 = 11, so the closing particle keeps the default colour.
            val subStart = "明日签到 + ".length
            // Both strings interpolate the same value, so a null tomorrow_coin prints as "null" in
            // each and the offsets still line up.
            val subEndStart = subStart + "${signBean?.tomorrow_coin}酷币".length
            contiSpanStr.setSpan(
                ForegroundColorSpan(Color.parseColor("#ff0000")),
                subStart,
                subEndStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvContinueSign.text = contiSpanStr
            tvContinueSign.visibility = View.VISIBLE
            mImg.setImageResource(R.drawable.ic_sign_award)
        } else if (loginBean!=null){
            // A null coin value shows as 0 rather than "null".
            tvSignCount.text = "送您${loginBean?.coin ?: 0}酷币"
            tvTitle.text = "恭喜您，登录成功！"
            mImg.setImageResource(R.drawable.ic_login_success)
            tvContinueSign.visibility = View.GONE
        }
        // The dialog is dismissed before the reward callback runs.
        mAnimView.setOnClickListener {
            dismiss()
            AddressSelection.onSignRewardClick()
        }
    }

    override fun show() {
        super.show()
    }

}
