/*
 * Contact dialog with two QQ entry points: a private chat with the number shown in qqTv, and a
 * group join link. Each click builds a custom-scheme URI and starts an activity from the host
 * Activity. It shows a toast if nothing handles the URI, then dismisses the dialog. show() sizes
 * the window to a centred 283×350 dp box once super.show() has run.
 */
package com.ixdatia.browser.page.main.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixdatia.browser.R

class ServerDialog(var mContext: Activity) : Dialog(mContext) {


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_server)
        val params = window.attributes
        params.dimAmount = 0.4f
        window.attributes = params
        //添加背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        findViewById<LinearLayout>(R.id.llQQ).setOnClickListener {
            try {
                // The chat target is read from the displayed text at click time, so changing that
                // text in the layout changes who is contacted.
                var uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + findViewById<TextView>(R.id.qqTv).text.toString();
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e:Exception) {
                ToastUtils.showShort("未安装QQ客户端")
            }
            // Dismisses whether or not the launch succeeded.
            dismiss()
        }
        findViewById<LinearLayout>(R.id.llGroup).setOnClickListener {
            joinQQGroup()
            dismiss()
        }
    }

    /**
     * Returns true when the activity started and false after showing the toast; the llGroup click
     * handler ignores the result.
     */
    fun joinQQGroup():Boolean {
        var key = "YOUR_QQ_GROUP_KEY";
        var intent = Intent();
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)
        try {
            mContext.startActivity(intent);
        } catch (e:Exception){
            ToastUtils.showShort("未安装QQ客户端")
            return false
        }
        return true;
    }

    /**
     * Scans every installed package for the QQ package name; it returns false when the package
     * list is null or has no match.
     */
    private fun isQQClientAvailable(): Boolean {
        val pkgMgr = mContext.packageManager
        val info = pkgMgr?.getInstalledPackages(0)
        if (info != null) {
            for (index in info.indices)
                if (info[index].packageName == "com.tencent.mobileqq") {
                    return true
                }
        }
        return false
    }

    override fun show() {
        super.show()
        // super.show() runs onCreate first, so the window and its content exist before their size
        // is set.
        val window = window!!
        val params = window.attributes
        params.width = ConvertUtils.dp2px(283f)
        params.height = ConvertUtils.dp2px(350f)
        params.gravity = Gravity.CENTER
        window.attributes = params
    }
}
