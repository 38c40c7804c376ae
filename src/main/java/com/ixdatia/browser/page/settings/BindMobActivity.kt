/*
 * Binds or changes the phone number on the current account in two steps: request a verification
 * code for the typed number, then submit the number and code. The "type" extra chooses the title
 * and is also used as both the request code in start and the result code in setResult, so the
 * caller gets back the number it sent. On a successful bind the stored user profile is updated
 * before the page closes. The countdown timer is shared by requestBindCode, which creates and
 * starts it, and finish, which cancels it.
 */
package com.ixdatia.browser.page.settings

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.TimerCount
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils

class BindMobActivity : BaseActivity(), View.OnClickListener {

    private var timer: TimerCount? = null
    /**
     * Set from the "type" extra in configViews, defaulting to 0 when the extra is missing, and
     * reused later as the result code.
     */
    var intExtra: Int = 0
    override fun getLayoutId() = R.layout.activity_bind_mob

    override fun configViews() {
        intExtra = intent.getIntExtra("type", 0)
        // Only 33 selects the first title, and every other value, including the default 0, selects
        // the second.
        if (intExtra == 33) {
            findViewById<TitleView>(R.id.viewTitleTop).setTitle("绑定手机")
        } else {
            findViewById<TitleView>(R.id.viewTitleTop).setTitle("更换手机")
        }
        findViewById<TitleView>(R.id.viewTitleTop).setOnClickLeftListener(object :
            TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        findViewById<Button>(R.id.getBindCodeBt).setOnClickListener(this)
        findViewById<TextView>(R.id.mBindBtn).setOnClickListener(this)

    }

    override fun initDatas() {

    }

    override fun onClick(v: View?) {
        // Views are looked up again on each click and compared by identity, so clicks from any
        // other view are ignored.
        if (v == findViewById<Button>(R.id.getBindCodeBt)) {
            requestBindCode()
        } else if (v == findViewById<TextView>(R.id.mBindBtn)) {
            bindMobile()
        }
    }

    /**
     * Network and empty-field checks all return before showLoading, so an early exit never leaves
     * a spinner showing.
     */
    private fun bindMobile() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show("网络不给力")
            return
        }
        val tel = findViewById<EditText>(R.id.mTelEt).text.toString()
        val code = findViewById<EditText>(R.id.mCodeEt).text.toString()
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show("手机号为空")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空")
            return
        }
        // The spinner is closed in onFinish rather than in onSuccess or onFailure.
        showLoading()
        BookApi.getInstance().bindMobile(tel, code).subscribe(object : EmptySubscriber<Base>() {
            override fun onSuccess(t: Base?) {
                // Only code 200 counts as bound and closes the page. Codes 203, 215 and 201 each
                // show their own message, while a null body or any other code shows nothing and
                // leaves the page open.
                if (t != null && t.code == 200) {
                    ToastUtils.show("绑定成功")
                    val userInfo = UserManager.getUserInfo()
                    // the account now has a phone number: the profile shows it, settings offer logout
                    userInfo.mobile = tel
                    // Saved together with mobile in one saveUserInfo call, so the stored profile
                    // is updated in a single write.
                    userInfo.is_device = 0
                    UserManager.saveUserInfo(userInfo)
                    val intent = Intent()
                    // The result code equals the request code passed by start, for example 33 in
                    // and 33 out, and the intent carries no extras.
                    setResult(intExtra, intent)
                    finish()
                } else if (t != null && t.code == 203) {
                    ToastUtils.show("验证码错误")
                } else if (t != null && t.code == 215) {
                    ToastUtils.show("手机号已存在")
                } else if (t != null && t.code == 201) {
                    ToastUtils.show("手机号格式错误")
                }
            }

            override fun onFailure(msg: String?) {
                ToastUtils.show("绑定失败")
            }

            override fun onFinish(success: Boolean, t: Base?, throwable: Throwable?) {
                super.onFinish(success, t, throwable)
                dismissLoading()
            }
        })

    }

    private fun requestBindCode() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show("网络不给力")
            return
        }
        val mTelET = findViewById<EditText>(R.id.mTelEt)
        val mTelNum = mTelET.text.toString()
        if (TextUtils.isEmpty(mTelNum)) {
            ToastUtils.show("手机号为空")
            return
        }

        // Focus moves to the code field as soon as the number passes the empty check, before the
        // request returns.
        findViewById<EditText>(R.id.mTelEt).clearFocus()
        findViewById<EditText>(R.id.mCodeEt).requestFocus()
        BookApi.getInstance().getValidateCode(mTelNum).subscribe(object : EmptySubscriber<BaseBean>() {
            override fun onSuccess(bean: BaseBean?) {
                // Success here is judged by ResponseChecker, unlike bindMobile's direct check for
                // 200. On failure the server's message is shown only if one is present.
                if (ResponseChecker.isSuccess(bean?.code)) {
                    ToastUtils.show("验证码发送成功")
                    // The same countdown as the login screen's, on this button.
                    if (timer == null) {
                        timer = TimerCount(60000, 1000, findViewById(R.id.getBindCodeBt))
                    }
                    timer?.start()
                } else {
                    bean?.message?.let { ToastUtils.show(it) }
                }
            }
        })

    }


    override fun getPageName() = "绑定手机号页面"

    override fun finish() {
        super.finish()
        // Cancelling here stops the countdown from running on after the page has closed.
        timer?.cancel()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }


    companion object Launcher {
        /** PersonalInfoActivity opens this page as BindMobActivity(activity, type). */
        operator fun invoke(activity: Activity?, type: Int) = start(activity, type)

        fun start(activity: Activity?, type: Int) {
            // A null activity does nothing. Otherwise type is sent both as the extra and as the
            // request code.
            activity?.let {
                val context = activity
                val intent = Intent(context, BindMobActivity::class.java)
                intent.putExtra("type", type)
                context.startActivityForResult(intent, type)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
