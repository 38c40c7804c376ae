/*
 * Shows the logged-in user's wallet: the name and avatar come from stored prefs, the coin balances
 * come from the wallet API, and a two-tab pager holds RecordFragment lists. configViews builds the
 * fragments and attaches the adapter before linking the tabs. initDatas fills the balance text
 * fields once the response arrives. The Factory entry point sends the user to login instead when
 * nobody is logged in.
 */
package com.ixdatia.browser.page.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.text.TextUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.WalletResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_wallet.*

class WalletActivity : BaseActivity() {

    companion object Factory {
        // Opens the wallet, or the login page when no user is logged in
        fun invoke(context: Activity) {
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                return
            }
            context.startActivity(Intent(context, WalletActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    private val fragments = mutableListOf<RecordFragment>()
    // Tab titles are looked up by pager position, so this array must stay the same length as
    // fragments (two).
    private val titles = arrayOf("酷币获取", "酷币消耗")
    var pagerAdapter: MyAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun configViews() {
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })

        val userInfo = AppPrefs.getUserInfo()
        // A null user info and an empty nickname both fall back to the guest label.
        mNameTv.text = if (TextUtils.isEmpty(userInfo?.nickname)) "游客" else userInfo?.nickname
        ImgLoader.loadAvatar(mImg, userInfo?.avatar, true)

        // Builds one fragment per tab. The loop index becomes the "user_type" argument, so
        // position 0 gets 1 and position 1 gets 2.
        for (index in 1..2) {
            val fragment = RecordFragment()
            val bundle = Bundle()
            bundle.putInt("user_type", index)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        pagerAdapter = MyAdapter(supportFragmentManager)
        // A limit of 2 keeps both pages alive when switching tabs, so neither fragment is torn
        // down.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = pagerAdapter
        // This runs after the adapter is set, because the tab labels come from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getPageName(): String {
        return "我的钱包页面"
    }

    override fun initDatas() {
        BookApi.getInstance().wallet().subscribe(object : EmptySubscriber<WalletResp?>() {
            override fun onSuccess(data: WalletResp?) {
                super.onSuccess(data)
                // A missing response or result leaves the coin fields unchanged.
                if (data == null || data.result == null) {
                    return
                }
                mNowCoinTv.text = "${data.result?.k_coin}"
                mTotalCoinTv.text = "累计获得酷币：${data.result?.total_coin}"
                mTodayCoinTv.text = "今日获得酷币：${data.result?.today_coin}"
            }
        });

    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Returns the instance already built in configViews rather than creating a new
            // fragment.
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
