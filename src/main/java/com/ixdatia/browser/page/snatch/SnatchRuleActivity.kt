/*
 * Shows the rules page, a screen with a title bar whose left action closes it. It supplies its
 * layout and page name, and it has no data to load. Its companion invoke only opens the page for a
 * logged-in user and sends everyone else to login.
 */
package com.ixdatia.browser.page.snatch

import android.app.Activity
import android.content.Intent
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import kotlinx.android.synthetic.main.activity_snatch_rule.*

class SnatchRuleActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_snatch_rule
    }

    override fun configViews() {
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    // The page loads no data, so this stays empty.
    override fun initDatas() {
    }

    override fun getPageName(): String {
        return "吃鸡规则"
    }

    companion object Factory {

        /** Opens the rules page, or the login page when no user is logged in. */
        fun invoke(context: Activity) {

            // A user who is not logged in gets the login screen with the same slide-in animation,
            // and the early return stops the rules page from opening. Nothing here reopens it
            // after login.
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(
                    R.anim.in_from_right,
                    R.anim.stay_300
                )
                return
            }

            context.startActivity(Intent(context, SnatchRuleActivity::class.java))
            context.overridePendingTransition(
                R.anim.in_from_right,
                R.anim.stay_300
            )
        }
    }
}
