package com.ixdatia.browser.page.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.ixdatia.browser.AppConstants
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.bean.LastLoginInfo
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UmengManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.website.WebsiteActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

import java.util.HashMap

/**
 * Activity for logging in with a phone number and SMS code, or through WeChat, QQ or Sina
 * authorization; each successful path stores the user, refreshes AddressSelection, records the
 * method in AppPrefs for the next launch and finishes.
 */
class LoginActivity : BaseActivity(), View.OnClickListener{
    /**
     * Set to false while a code request is in flight so getCode ignores further taps; every
     * outcome of that request shown here sets it back to true.
     */
    var canClick: Boolean = true
    /**
     * Created on the first successful code request and reused after that; finish and onDestroy
     * both cancel it.
     */
    private var timer: TimerCount? = null

    /**
     * Shared by the three platform buttons and the last-login tip; its callbacks either pass the
     * fetched profile to thirdlogin or dismiss the loading view that the caller showed.
     */
    var mUMAuthListener: UMAuthListener = object : UMAuthListener {

        override fun onStart(share_media: SHARE_MEDIA) {

        }

        // Turns the platform's profile map into the request for thirdlogin. For example, QQ with
        // gender "男" gives platform_type "2" and gender "1". Every platform other than WeChat and
        // QQ, such as Sina, maps to 3.
        override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
            val sharePlatform = when {
                share_media === SHARE_MEDIA.WEIXIN -> 1
                share_media === SHARE_MEDIA.QQ -> 2
                else -> 3
            }
            // Any gender value other than the two matched ones, including a missing key, is sent
            // as an empty string.
            val gender:String = when{
                map["gender"] == "女" -> "0"
                map["gender"] == "男" -> "1"
                else -> ""
            }
            // The icon, openid and nickname entries are added only when the platform supplied
            // them, while gender and platform_type are always present.
            val map1 = HashMap<String, String>()
            if(map["iconurl"] != null) {
                map1.put("icon", map["iconurl"]!!)
            }
            if(map["uid"] != null) {
                map1.put("openid", map["uid"]!!)
            }
            map1.put("gender", gender)
            if(map["name"] != null) {
                map1.put("nickname", map["name"]!!)
            }
            map1.put("platform_type",sharePlatform.toString())
            // Authorization is cleared for this platform before the server call, so the next
            // attempt asks the platform again.
            UmengManager.clearAuth(this@LoginActivity, share_media)
            ToastUtils.show("授权成功")
            val sb = StringBuilder()
            map.keys.forEach {
                sb.append(it)
                sb.append(" : ")
                sb.append(map[it])
                sb.append("\n")
            }
            // Loading stays visible here; thirdlogin dismisses it when the request finishes or
            // when there is no network.
            thirdlogin(map1,share_media)
        }

        override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
            dismissLoading()
            // Only this exact message from a WeChat attempt is replaced with the no-client hint;
            // any other error shows the SDK's own message.
            if(throwable.message.equals("错误码：2008 错误信息：没有安装应用")
                    && share_media === SHARE_MEDIA.WEIXIN) {
                ToastUtils.show("没有安装微信客户端")
            } else {
                ToastUtils.show(throwable.message)
            }
        }

        override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
            dismissLoading()
            ToastUtils.show("取消登录")
        }
    }

    /**
     * Entry points for opening the login screen; both slide in from the right and differ only in
     * the isCoupon flag they leave set.
     */
    companion object S {
        var isCoupon: Boolean = false

        /**
         * Exposes the companion object as a static field, so Java callers can reach invoke and
         * invokeCoupon without the Companion accessor.
         */
        @JvmField
        val launcher = this

        fun launch(context: Activity?) = invoke(context)

        /**
         * A null context does nothing; isCoupon is reset to false here, so a plain launch clears a
         * flag left by invokeCoupon.
         */
        operator fun invoke(context: Activity?){
            context?.let{
                isCoupon = false
                it.startActivity(Intent(it, LoginActivity::class.java))
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)

            }
        }

        fun invokeCoupon(context: Activity?){
            context?.let{
                isCoupon = true
                it.startActivity(Intent(it, LoginActivity::class.java))
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun configViews() {
        getCodeBt.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        wechatLoginIv.setOnClickListener(this)
        sinaLoginIv.setOnClickListener(this)
        qqLoginIv.setOnClickListener(this)
        mLoginTitleTv.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                KeyboardUtils.hideSoftInput(this@LoginActivity)
                finish()
            }
        })
        // The agreement text is built at runtime with the app name inside it. The colour and click
        // spans use fixed character offsets: both the first colour span and the first click span
        // cover 11 up to 19, and both second spans run from 20 to the end of the string.
        var spannableString = SpannableString("登录代表您同意[${AppUtils.getAppName()}]《用户服务协议》及《隐私政策》")
        var span1 = MyClickableSpan(AppConstants.userProtocolUrl,"用户服务协议")
        var span2 = MyClickableSpan(AppConstants.iosAgreementUrl,"隐私政策")

        val color111 = ForegroundColorSpan(resources.getColor(R.color.blue))
        val color112 = ForegroundColorSpan(resources.getColor(R.color.blue))
        spannableString.setSpan(color111, 11, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(color112, 20, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span1, 11, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span2, 20, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        bottomTip.movementMethod = LinkMovementMethod.getInstance()
        bottomTip.highlightColor = Color.parseColor("#36969696")
        bottomTip.text = spannableString

        if(UserManager.isLogin()){
            ResponseChecker.check()
        }
    }

    override fun initDatas() {
        // The saved method decides which badge to show. SHARE_MEDIA.MORE is the marker that
        // login() saves for phone login, and only that case prefills the phone field.
        val lastLoginInfo:LastLoginInfo? = AppPrefs.getLastLogin()
        lastLoginInfo?.run{
            when (share_media){
                SHARE_MEDIA.MORE -> {
                    viewloginType.setBackgroundResource(R.drawable.lastlogin_tel)
                    mLoginTelEt.setText(tel)
                }
                SHARE_MEDIA.QQ -> {
                    viewloginType.setBackgroundResource(R.drawable.lastlogin_qq)
                }
                SHARE_MEDIA.WEIXIN -> {
                    viewloginType.setBackgroundResource(R.drawable.lastlogin_wecha)
                }
                SHARE_MEDIA.SINA -> {
                    viewloginType.setBackgroundResource(R.drawable.lastlogin_sina)
                }
                else -> {}
            }
            llLastTip.visibility = View.VISIBLE
            // Tapping the tip for a phone login does nothing. For a third-party platform it starts
            // the same authorization flow as that platform's button.
            llLastTip.setOnClickListener{
                if(share_media == SHARE_MEDIA.MORE){
                    return@setOnClickListener
                }
                showLoading()
                share_media?.let{
                    UmengManager.fetchPlatformInfo(this@LoginActivity, it,mUMAuthListener)
                }
            }
            // The block ends with Unit, so the elvis branch below runs only when no last login was
            // saved, and it hides the tip.
            return@run
        }?:run{
            llLastTip.visibility = View.GONE
            return@run
        }

    }

    /**
     * 手机登陆
     */
    private fun login() {
        // Checks run in order: network, empty phone, empty code, then the phone format. The first
        // failure shows its toast and stops before any loading is shown.
        if(!NetworkUtils.isConnected(this)){
            ToastUtils.show("网络不给力")
            return
        }
        // 输入手机号
        val tel = mLoginTelEt.text.toString()
        val code = mLoginCodeEt.text.toString()
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show("手机号为空")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码为空")
            return
        }
        if (!RegexUtils.isMobileSimple(tel)) {
            ToastUtils.show("不是有效的手机号码")
            return
        }
        showLoading()
        val hashMap = HashMap<String, String>()
        hashMap["account"] = tel
        hashMap["verify_code"] = code
        // The invite code is sent even when the field is empty.
        hashMap["rmd_code"] = mInviteCodeEt.text.toString()
        BookApi.getInstance().login(hashMap).subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(resp: UserInfoResp?) {
                // Any code not listed, or a null response, shows nothing; loading is still
                // dismissed in onFinish.
                when(resp?.code){
                    "10000" -> {
                        ToastUtils.show("登录成功")
                        UserManager.setUserInfo(resp.result)
                        AddressSelection.refresh()
                        // Saving the phone number lets initDatas prefill it and mark phone as the
                        // last method next time.
                        val lastLoginInfo = LastLoginInfo()
                        lastLoginInfo.share_media = SHARE_MEDIA.MORE
                        lastLoginInfo.tel = tel
                        AppPrefs.saveLastLogin(lastLoginInfo)
                        AddressSelection.setNeedRefresh(true)
                        finish()
                    }
                    "10002" -> ToastUtils.show("密码请输入6-16个位字符")
                    "10003" -> ToastUtils.show("验证码错误")
                    "10004" -> ToastUtils.show("手机号已注册")
                }
            }

            override fun onFailure(msg: String?) {
                ToastUtils.show("登录失败")
            }

            // Runs after both success and failure, so loading is always dismissed once the request
            // ends.
            override fun onFinish(success: Boolean, resp: UserInfoResp?, error: Throwable?) {
                dismissLoading()
            }

        })
    }

    /**
     * Called from the auth listener while loading is shown. That is why the offline branch must
     * dismiss loading itself.
     */
    private fun thirdlogin(map: HashMap<String, String>, share_media: SHARE_MEDIA) {
        if(!NetworkUtils.isConnected(this)){
            ToastUtils.show("网络不给力")
            dismissLoading()
            return
        }
        BookApi.getInstance().thirdLogin(map).subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(resp: UserInfoResp?) {
                when(resp?.code){
                    "10000" -> {
                        ToastUtils.show("登录成功")
                        UserManager.setUserInfo(resp.result)
                        AddressSelection.refresh()
                        val lastLoginInfo = LastLoginInfo()
                        // The platform is stored with an empty phone number, so initDatas shows
                        // that platform's badge and leaves the phone field alone.
                        lastLoginInfo.share_media = share_media
                        lastLoginInfo.tel = ""
                        AppPrefs.saveLastLogin(lastLoginInfo);
                        resp.result?.nickname
                        UmengManager.removeAlias()
                        AddressSelection.setNeedRefresh(true)
                        finish()
                    }
                    "10002" -> ToastUtils.show("密码请输入6-16个位字符")
                    "10003" -> ToastUtils.show("验证码错误")
                    "10004" -> ToastUtils.show("手机号已注册")
                }
            }

            override fun onFailure(msg: String?) {
                ToastUtils.show("登录失败")
            }

            override fun onFinish(success: Boolean, resp: UserInfoResp?, error: Throwable?) {
                dismissLoading()
            }

        })
    }

    /**
     * 请求验证码
     */
    private fun getCode() {
        // The button's label is the second guard: once the countdown changes it away from "获取验证码",
        // taps are ignored until the label returns to that text.
        if(!canClick) return
        if(getCodeBt.text.toString() != "获取验证码") return
        if(!NetworkUtils.isConnected(this)){
           ToastUtils.show("网络不给力")
           return
       }
        // 输入手机号
        val tel = mLoginTelEt.text.toString()
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show("手机号为空")
            return
        }
        if (!RegexUtils.isMobileSimple(tel)) {
            ToastUtils.show("不是有效的手机号码")
            return
        }

        // Focus moves to the code field before the request, so the user can type the code while it
        // is being sent.
        canClick = false
        mLoginTelEt.clearFocus()
        mLoginCodeEt.requestFocus()

        BookApi.getInstance().getValidateCode(tel).subscribe(object : EmptySubscriber<BaseBean>() {
            override fun onSuccess(baseBean: BaseBean?) {
                if(ResponseChecker.isSuccess(baseBean?.code)){

                    // The 60000 ms countdown with 1000 ms steps matches the 60s shown on the
                    // button.
                    runOnUiThread {
                        ToastUtils.show("验证码发送成功")
                        getCodeBt.text = "重新发送60s"
                        getCodeBt.setTextColor(Color.parseColor("#888887"))
                        if (timer == null) {
                            timer = TimerCount(60000, 1000, getCodeBt)
                        }
                        timer?.start()
                        // the button text now guards against repeated requests during the countdown
                        canClick = true
                    }
                } else {
                    // On a rejected request the label is unchanged, so the user can retry at once;
                    // the server's message is shown only when present.
                    canClick = true
                    baseBean?.message?.let { ToastUtils.show(it) }
                }
            }

            // The default error handling still runs, and canClick is reopened so a network error
            // does not lock the button.
            override fun onError(e: Throwable?) {
                super.onError(e)
                canClick = true
            }
        })

    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with the layout's views; third-party branches show
        // loading before starting authorization.
        when (v) {
            mLoginBtn -> {
                login()
            }
            getCodeBt -> {
                getCode()
            }
            wechatLoginIv -> {
                showLoading()
                UmengManager.fetchPlatformInfo(this, SHARE_MEDIA.WEIXIN,mUMAuthListener)
            }
            sinaLoginIv -> {
                showLoading()
                UmengManager.fetchPlatformInfo(this, SHARE_MEDIA.SINA,mUMAuthListener)
            }
            qqLoginIv -> {
                showLoading()
                UmengManager.fetchPlatformInfo(this, SHARE_MEDIA.QQ,mUMAuthListener)
            }
        }
    }


    /**
     * The timer is cancelled here as well as in onDestroy, so the countdown stops as soon as the
     * screen closes. The exit slides right, mirroring the launch animation.
     */
    override fun finish() {
        super.finish()
        timer?.cancel()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes activity results to the sharing SDK, which delivers third-party authorization
        // outcomes to mUMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    override fun getPageName(): String {
        return "登录页面"
    }


    /**
     * Click target for the agreement links: it opens the given url with title in WebsiteActivity.
     */
    internal inner class MyClickableSpan(private val url: String, private val title: String) : ClickableSpan() {
        /**
         * It does not call the superclass, so the link colour comes from the ForegroundColorSpan
         * applied to the same range.
         */
        override fun updateDrawState(ds: TextPaint) {//去下划线
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            WebsiteActivity.start(this@LoginActivity, url, title)
        }
    }
}
