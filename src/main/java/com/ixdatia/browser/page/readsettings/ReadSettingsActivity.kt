/*
 * Each switch shows its stored value and writes every change straight back to SettingManager or
 * AppPrefs, so leaving the screen needs no save step.
 */
package com.ixdatia.browser.page.readsettings

import android.app.Activity
import android.content.Intent
import android.widget.CompoundButton
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.SettingManager

/**
 * The reader's more settings: full-screen paging, volume-key paging, keep the screen on and lock
 * the rotation. The reader reads each value again when it resumes.
 */
class ReadSettingsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_read_settings

    override fun initViews() {
        findViewById<TitleView>(R.id.view_title).setOnClickLeftListener { finish() }
        bind(R.id.sw_full_screen, SettingManager.getInstance().isFullScreenEnable) { SettingManager.getInstance().saveFullScreenEnable(it) }
        bind(R.id.sw_volume_flip, SettingManager.getInstance().isVolumeFlipEnable) { SettingManager.getInstance().saveVolumeFlipEnable(it) }
        bind(R.id.sw_keep_screen_on, AppPrefs.isKeepScreenOn()) { AppPrefs.setKeepScreenOn(it) }
        bind(R.id.sw_rotation_lock, AppPrefs.isScreenRotationLock()) { AppPrefs.setScreenRotationLock(it) }
    }

    /**
     * The stored value is applied before the listener is attached, so setting it here does not
     * write it back again.
     */
    private fun bind(id: Int, checked: Boolean, save: (Boolean) -> Unit) {
        findViewById<CompoundButton>(id).apply {
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> save(isChecked) }
        }
    }

    /**
     * All state is read and bound in initViews, so there is nothing to load here.
     */
    override fun initData() {
    }

    override fun getPageName() = "阅读设置"

    companion object {
        /**
         * Needs only an Activity, since the intent carries no extras.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, ReadSettingsActivity::class.java))
        }
    }
}
