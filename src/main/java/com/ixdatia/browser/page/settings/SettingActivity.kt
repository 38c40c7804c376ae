/*
 * Runs the settings screen. configViews wires the title bar, the four web-page entries, cache
 * clearing, the upgrade check and logout. initDatas then fills in the cache size and the version
 * text. The cache size is read on an IO thread and shown on the main thread, both at start and
 * after each clear. Logout is a two-step chain in the companion object: a pre-logout call, then
 * the logout request, and local state is cleared only if the server reports success.
 */
package com.ixdatia.browser.page.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.AppUtils
import com.ixdatia.browser.AppConstants
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.upgrade.PromptDialog
import com.ixdatia.browser.page.website.WebsiteActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import kotlinx.android.synthetic.main.activity_setting.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingActivity : BaseActivity() {
	override fun configViews() {

		title_bar.setOnClickLeftListener { finish() }

		//退出登录
		setting_login_out.setOnClickListener { logout(this) }
		//隐私政策
		mYSQZC.setOnClickListener {
			WebsiteActivity.start(this@SettingActivity, AppConstants.iosAgreementUrl, "隐私政策")
		}
		//用户协议
		mYHXY.setOnClickListener {
			WebsiteActivity.start(this@SettingActivity, AppConstants.userProtocolUrl, "用户协议")
		}
		//免责声明
		mMZSM.setOnClickListener {
			WebsiteActivity.start(this@SettingActivity, AppConstants.disclaimerUrl, "免责声明")
		}
		//帮助
		mHelp.setOnClickListener {
			WebsiteActivity.start(this@SettingActivity, AppConstants.helpUrl, "帮助")
		}

		//清理缓存
		mcleanSv.setOnClickListener {
			DialogUtils.showConfirm(
					this@SettingActivity, "提示",
					"确认清除缓存？",
					DialogInterface.OnClickListener { dialog, _ ->
						CacheManager.getInstance().clearCache(object : Runnable {
							override fun run() {
								setCacheSize()
								ToastUtils.showShort("缓存已清理")
							}
						})
						// The dialog is dismissed right after clearCache is called, without
						// waiting for the callback.
						dialog.dismiss()
					}
			)
		}

		//升级版本
		mCodeSv.setOnClickListener {
			PromptDialog.UpgradeChecker.check(this@SettingActivity, true)
		}

		// The logout entry is visible only when UserManager.isPhone() is true; otherwise it is
		// GONE and takes no layout space.
		if (UserManager.isPhone()) {
			setting_login_out.visibility = View.VISIBLE
		} else {
			setting_login_out.visibility = View.GONE
		}

	}

	override fun initDatas() {
		setCacheSize()
		// A version name of 1.2.0 displays as "v1.2.0".
		mCodeSv.setDesc("v" + AppUtils.getAppVersionName())
	}

	private fun setCacheSize() {
		// The cache size is read inside map after the switch to the IO scheduler, so the size
		// lookup stays off the main thread.
		Observable.just(null)
			.observeOn(Schedulers.io())
			.map { CacheManager.getInstance().cacheSize }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : EmptySubscriber<String>() {
				override fun onSuccess(s: String) {
					mcleanSv.setDesc(s)
				}
			})
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_setting
	}

	override fun getPageName(): String {
		return "设置页面"
	}

	companion object Factory {
		/**
		 * The invoke operator lets callers write SettingActivity(activity) to open this screen
		 * with a slide-in-from-right transition.
		 */
		operator fun invoke(context: Activity) {
			context.startActivity(Intent(context, SettingActivity::class.java))
			context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
		}

		/** The logout of this page and of SettingsActivity's logout button; the page closes after it. */
		@JvmStatic
		fun logout(page: Activity) {
			ResponseChecker.beforeLogout(object : EmptySubscriber<BaseBean>() {
				override fun onFinish(success: Boolean, bean: BaseBean?, e: Throwable?) {
					super.onFinish(success, bean, e)
					// onFinish calls logout whatever the outcome of beforeLogout, so the request
					// is still sent if that step fails.
					logout()
				}

				fun logout() {
					BookApi.getInstance().logout()
							.subscribe(object : EmptySubscriber<BaseBean>() {
								override fun onSuccess(bean: BaseBean) {
									// If the code is not a success code, nothing is cleared and
									// the page stays open.
									if (ResponseChecker.isSuccess(bean.code)) {
										ToastUtils.showShort("退出登录")
										UserManager.logout()
										EventManager.postLoginEvent(false)
										page.finish()
									}
								}
							})
				}
			})
		}
	}
}
