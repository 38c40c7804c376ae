/*
 * Shows a screen where the user types free-text feedback and an optional contact, then posts both
 * to the server. The companion invoke starts the screen with a slide-in animation. configViews
 * wires the back button to finish and the submit button to a check and request. Only after a
 * success callback does the screen show a toast chosen by the response code, hide the keyboard and
 * close.
 */
package com.ixdatia.browser.page.feedback

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.FunUtils

class FeedbackActivity : BaseActivity() {
    companion object Factory {
        /**
         * Because the constructor takes no arguments, callers can write
         * FeedbackActivity(activity), which resolves to this operator.
         */
        operator fun invoke(context: Activity) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
            // This animation applies to the transition just started, so it must follow
            // startActivity.
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun getPageName(): String = "意见反馈"

    override fun initDatas() {

    }

    override fun configViews() {
        findViewById<TitleView>(R.id.title_bar).setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })

        findViewById<Button>(R.id.feedback_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = findViewById<EditText>(R.id.feedback_cotent).text.toString()
                val contact = findViewById<EditText>(R.id.feedback_phone).text.toString()
                // Only zero-length text is rejected, so content made of spaces still passes.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("反馈内容不能为空")
                    return
                }
                val map = HashMap<String, String>()
                map["content"] = content
                // The contact may be empty and is sent as typed.
                map["contact"] = contact
                BookApi.getInstance().feedback(map)
                        .subscribe(object : SimpleEasySubscriber<BaseBean>() {
                            override fun onSuccess(t: BaseBean?) {
                                super.onSuccess(t)
                                // FunUtils.isSuccess decides between a generic success toast and
                                // the server's own message. In both cases the screen then closes.
                                if (FunUtils.isSuccess(t?.code)) {
                                    ToastUtils.showShort("提交成功")
                                } else {
                                    ToastUtils.showShort(t?.message)
                                }
                                KeyboardUtils.hideSoftInput(this@FeedbackActivity)
                                finish()
                            }
                        })
            }
        })
    }
}
