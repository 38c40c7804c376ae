/*
 * Small shared helpers: checking a server result code (which logs the user out on one code), a
 * one-shot rotation animation, formatting a count with Chinese magnitude units, and starting an
 * activity with a slide-in transition.
 */
package com.ixdatia.browser.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.UserManager
import java.text.DecimalFormat

object FunUtils {
    /**
     * The pattern keeps one decimal place and needs no digit before the point, so 0.5 would print
     * as ".5".
     */
    internal var df = DecimalFormat("#.0")

    /**
     * True only for "10000". "10009" for a logged-in user also logs out and posts a login event
     * with false, and then still returns false.
     */
    fun isSuccess(code: String?): Boolean {
        if (code == "10009" && UserManager.isLogin()) {
            UserManager.logout()
            EventManager.postLoginEvent(false)
        }
        return code == "10000"
    }

    fun changeDataAnim(img: View?) {
        if (img != null) {
            val mWaitAnimation = ObjectAnimator.ofFloat(img, "rotation", 0f, 360f)
            mWaitAnimation.duration = 800
            mWaitAnimation.start()
        }
    }

    /**
     * Null gives "". Examples: "250000000" gives "2.5亿". "123456" gives 12.3456 ten-thousands,
     * which is at least 10, so integer division makes it "12万". "15000" gives "1.5万". "9999" is
     * returned unchanged.
     */
    fun numberToString(num: String?): String {
        var dataStr: String = ""
        if (num != null) {
            if (num.toFloat() / 100000000 >= 1) {
                dataStr = df.format(num.toFloat() / 100000000) + "亿"
            } else if (num.toFloat() / 10000 >= 10) {
                dataStr = (num.toLong() / 10000).toString() + "万"
            } else if (num.toFloat() / 10000 >= 1) {
                dataStr = df.format(num.toFloat() / 10000) + "万"
            } else {
                dataStr += num.toString()
            }
        }
        return dataStr
    }

    fun lauchAct(context: Activity, cls: Class<*>) {
        val intent = Intent(context, cls)
        context.startActivity(intent)
        // The transition override must come after startActivity so that it applies to this launch.
        context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
    }
}
