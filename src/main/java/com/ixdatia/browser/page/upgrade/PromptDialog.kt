/*
 * Asks the server for a newer build and shows an upgrade prompt when one exists.
 * UpgradeChecker.check compares the returned version_code with the installed one and either shows
 * PromptDialog or, when showToast is set, a toast. The dialog registers with EventBus in onCreate
 * and unregisters in dismiss, so an UpgradeFailEvent closes it. Its update button opens
 * UpgradeProgressDialog with the download url and a force flag taken from force_upgrade.
 */
package com.ixdatia.browser.page.upgrade

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.UpgradeWrapper
import com.ixdatia.browser.bean.UpgradeData
import com.ixdatia.browser.bean.support.UpgradeFailEvent
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_promptview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PromptDialog(context: Context, data: UpgradeData) : Dialog(context), View.OnClickListener {

    companion object UpgradeChecker{
        fun check(context: Context, showToast: Boolean){
            try {
                // Exceptions thrown while building or subscribing the request are swallowed. A
                // null result in onSuccess does nothing, not even a toast.
                BookApi.getInstance().checkUpgrade(XsApp.getInstance().channel)
                        .subscribe(object : SimpleEasySubscriber<UpgradeWrapper>(){
                            override fun onSuccess(upgradeWrapper: UpgradeWrapper) {
                                upgradeWrapper.getResult()?.let {
                                    // Only a strictly greater code shows the dialog; an equal
                                    // code, for example 12 against 12, counts as up to date.
                                    if(it.version_code > XsApp.getInstance().versionCode){
                                        PromptDialog(context, it).show()
                                    }else{
                                        if(showToast){
                                            ToastUtils.show("已经是最新版本")
                                        }
                                    }
                                }
                            }

                            override fun onFail(reason: String?) {
                                if(showToast){
                                    ToastUtils.show("检查失败")
                                }
                            }
                        })
            }catch (e  : Exception){

            }
        }
    }

    var mConfirmView:View? = null
    var mCancelView:View? = null
    var mData: UpgradeData = data

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate; dismiss() does the matching unregister.
        EventBus.getDefault().register(this)
        // Must run before setContentView, which is why it comes ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE)//取消标题栏
        setCanceledOnTouchOutside(false)//点击空白不隐藏

        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_promptview)//导入布局
        //拿到Dialog的window对象
        val window = window
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        // Takes effect only together with the FLAG_DIM_BEHIND added below.
        lp.dimAmount = 0.4f

        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        tvUpdate.setOnClickListener(this)
        tvThink.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        //强制升级时不可以取消,并且隐藏tvThink
        if (mData.force_upgrade == "1"){
            // Only the exact string "1" forces the upgrade: the back key is then ignored and the
            // later button is hidden.
            setCancelable(false)
            tvThink.visibility = View.GONE
        }else {
            tvThink.visibility = View.VISIBLE
            setCancelable(true)
        }


        //设置描述
        if (!TextUtils.isEmpty(mData.text)){
            //设置描述,不设置显示默认
            tvDes.text = mData.text
        }
    }

    override fun onClick(v: View?) {
        if (v == tvThink){
            dismiss()
        }else if (v == tvUpdate) {
            val force: Boolean = mData.force_upgrade == "1"

            // A force_upgrade of "1" gives flag 1, and any other value gives 0.
            UpgradeProgressDialog(context, mData.url, if(force) 1 else 0).show()

            // The prompt closes only for "0". For "1" it stays open behind the progress dialog,
            // and any other value, such as "2", passes flag 0 yet also keeps the prompt open.
            val cancel = mData.force_upgrade == "0"
            if (cancel) {
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // Unregistering before super.dismiss means no further event reaches the dialog once it
        // starts closing.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveProgress(event: UpgradeFailEvent) {
        // Closes the prompt on the main thread when an upgrade failure is reported, which also
        // unregisters it through dismiss().
        dismiss()
    }
}
