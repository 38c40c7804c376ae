/*
 * Shows a dimmed dialog that describes one reward task picked by `type` and offers to open the
 * screen where that task is done. onCreate sizes the window, fills the texts through initData, and
 * wires three views: a toggle image that flips isNoNext and redraws itself through initNextView, a
 * go button that may save a preference, launches an activity and closes, and a dismiss button. The
 * text chain in initData and the destination chain in the go handler both branch on `type`, so
 * they must be kept in step when a type is added.
 */
package com.ixdatia.browser.page.task

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.page.personalinfo.PersonalInfoActivity
import com.ixdatia.browser.page.userPrefs.UserPrefsActivity

/**
 * 任务跳转弹框
 */

class TaskSkipDialog(var context: Activity, var type:Int) : Dialog(context) {

    /**
     * Starts false on each new dialog and is read only when the go button is tapped.
     */
    var isNoNext = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_taskskip)
        val lp = window.attributes
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // For example, a 1080 by 2400 pixel screen gives 885 (885.6 truncated) by 960 pixels.
        var width = (context.resources.displayMetrics.widthPixels * 0.82).toInt()
        var height = (context.resources.displayMetrics.heightPixels * 0.4).toInt()
        window.setLayout(width, height)
        // Runs after setContentView, because the findViewById calls need the inflated layout.
        initData()
        findViewById<ImageView>(R.id.isSelecteView).setOnClickListener {
            isNoNext = !isNoNext
            // The first image comes from the layout, since nothing here sets it before the first
            // tap.
            initNextView()
        }
        findViewById<TextView>(R.id.mGoTv).setOnClickListener {
            if(isNoNext){
                // The value is saved only on this path, before navigating; closing with the
                // dismiss button never saves it.
                PrefsManager.setTaskSkipType(type,1);
            }
            // Types 6, 11, 12 and any other unlisted value all go back to the main screen's home tab.
            if(type == 5){
                RechargeActivity!!.invoke(context)
            }else if(type==7){
                UserPrefsActivity!!.invoke(context,false)
            }else if(type==8){
                PersonalInfoActivity!!.invoke(context)
            }else if(type==9||type==10){
                // Types 9 and 10 make the same call as the final branch, so every type except 5, 7
                // and 8 ends up in MainActivity.
                MainActivity.launch(context,null)
            }else{
                MainActivity.launch(context, null)
            }
            // Runs after the launch call, so the dialog closes whichever branch was taken.
            dismiss()
        }

        // Closes without touching PrefsManager, whatever the toggle shows.
        findViewById<TextView>(R.id.mDismissTv).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Called only from the toggle's click listener, right after isNoNext changes.
     */
    private fun initNextView(){
        if(isNoNext){
            findViewById<ImageView>(R.id.isSelecteView).setImageResource(R.drawable.pic_isskip)
        }else{
            findViewById<ImageView>(R.id.isSelecteView).setImageResource(R.drawable.pic_noskip)
        }
    }

    /**
     * Types outside 5 to 12 match no branch, so the layout's default texts stay in place.
     */
    private fun initData(){
        if(type==5){
            findViewById<TextView>(R.id.mNameTitleTv).text="首充奖励"
            findViewById<TextView>(R.id.mDesTv).text="成功购买书币可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去充值"
        }else if(type==6){
            findViewById<TextView>(R.id.mNameTitleTv).text="加入书架"
            findViewById<TextView>(R.id.mDesTv).text="将任意书籍加入书架可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去书城"
        }else if(type==7){
            findViewById<TextView>(R.id.mNameTitleTv).text="完善个人偏好"
            findViewById<TextView>(R.id.mDesTv).text="完善个人偏好可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去设置"
        }else if(type==8){
            findViewById<TextView>(R.id.mNameTitleTv).text="绑定手机号"
            findViewById<TextView>(R.id.mDesTv).text="成功绑定手机号可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去设置"
        }else if(type==9){
            findViewById<TextView>(R.id.mNameTitleTv).text="阅读十五分钟"
            findViewById<TextView>(R.id.mDesTv).text="开卷有益,阅读15分钟可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去书架"
        }else if(type==10){
            findViewById<TextView>(R.id.mNameTitleTv).text="订阅任务"
            findViewById<TextView>(R.id.mDesTv).text="购买付费章节可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去书架"
        }else if(type==11){
            findViewById<TextView>(R.id.mNameTitleTv).text="分享有礼"
            findViewById<TextView>(R.id.mDesTv).text="分享书籍可获得奖励"
            findViewById<TextView>(R.id.mGoTv).text="去书城"
        }else if(type==12){
            findViewById<TextView>(R.id.mNameTitleTv).text="评论任务"
            findViewById<TextView>(R.id.mDesTv).text="评论书籍可获得书券奖励"
            findViewById<TextView>(R.id.mGoTv).text="去书城"
        }
    }
}
