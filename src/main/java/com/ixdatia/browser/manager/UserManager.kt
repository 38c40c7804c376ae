/*
 * Keeps the signed-in account in PrefsManager and AppPrefs and builds a device alias. A server
 * answer enters through setUserInfo: if the token matches the stored one, only the info is saved.
 * Otherwise userLogin saves it, sets the JPush alias and runs doLoginAction, which stores token,
 * name and id, clears cached data and resets the address selection. isLogin depends only on a
 * non-empty stored token, so the order in which doLoginAction reads and writes it matters. logout
 * empties the same stores. getUserAlias creates the alias once from getDeviceId and then reuses
 * it.
 */
package com.ixdatia.browser.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.AddressListResp
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.cache.CacheCleaner

import java.util.UUID

object UserManager {

    fun init() {
        // A stored alias is kept as it is; only an empty one is replaced by a new device id.
        if (!TextUtils.isEmpty(PrefsManager.getUserAlias()))
        else
            PrefsManager.setUserAlias(getDeviceId())
    }

    fun userLogin(mUserInfo: UserInfoResp.UserInfo?) {
        saveUserInfo(mUserInfo)
        // The numeric id is both the sequence number and the alias suffix: id 42 gives sequence 42
        // and alias "ks42".
        mUserInfo?.id?.let { JPushInterface.setAlias(XsApp.getInstance(),it.toInt(), "ks$it") }
        doLoginAction(mUserInfo?.nickname,mUserInfo?.id,mUserInfo?.token,mUserInfo?.is_device)
    }

    /** The account the server answered with (login or the device's guest account) becomes the session. */
    fun setUserInfo(mUserInfo: UserInfoResp.UserInfo?) =
        if (mUserInfo?.token == PrefsManager.getUserToken()) saveUserInfo(mUserInfo) else userLogin(mUserInfo)

    fun saveUserInfo(mUserInfoResp: UserInfoResp.UserInfo?) {
        AppPrefs.saveUserInfo(mUserInfoResp)
    }

    fun getUserInfo(): UserInfoResp.UserInfo {
        return AppPrefs.getUserInfo()
    }

    fun isPhone(): Boolean{
        // Only an is_device of 0 counts; missing info falls back to -1 and gives false.
        return (PrefsManager.getUserInfo()?.is_device ?: -1) == 0
    }

    fun isLogin(): Boolean{
        return !TextUtils.isEmpty(PrefsManager.getUserToken())
    }

    fun getUid(): Long? {
        return AppPrefs.getUserId()
    }

    fun logout() {
        PrefsManager.setUserName("")
        PrefsManager.setUserToken("")
        AppPrefs.saveUserId(0L)
        // Stored info is replaced by an empty UserInfo instead of being removed.
        AppPrefs.saveUserInfo(UserInfoResp.UserInfo())

        AppPrefs.saveUserAddress(AddressListResp())
        AddressSelection.setAddressSelected(false)
        CacheCleaner.clearCache()

        AddressSelection.reset()
        AddressSelection.refresh()
    }

    /**
     * Each of the three values is checked in turn, and the first one that is null or empty gives
     * false.
     */
    fun isUserInfoValid(name: String?, uid: Long?, userToken: String?): Boolean {
        if (TextUtils.isEmpty(name)) {
            return false
        }
        if (uid == null) {
            return false
        }
        if (TextUtils.isEmpty(userToken)) {
            return false
        }
        return true
    }

    fun doLoginAction(name: String?, uid: Long?, userToken: String?, is_device: Int?) {
        // The caches hold a previous account's answers only when one was signed in: the first
        // start's guest login keeps the home feed that the main screen saved meanwhile (the
        // Original tab's topics), and a logout has cleared them already.
        val previousAccount = isLogin()
        PrefsManager.setUserToken(userToken)
        PrefsManager.setLastLoginUserName(name)
        PrefsManager.setUserName(name)
        AppPrefs.saveUserId(uid)
        if (previousAccount) CacheCleaner.clearCache()
        // Unlike clearCache above, clearData runs on every login.
        CacheCleaner.clearData()
        // 清除当前选中的地址信息
        AddressSelection.reset()
        AddressSelection.refresh()
        TaskManager.initTip()
    }

    fun getUserAlias(): String {
        val id = PrefsManager.getUserAlias()
        if (TextUtils.isEmpty(id)) {
            PrefsManager.setUserAlias(getDeviceId())
        } else {
            // Dashes are removed from a stored alias and written back, so "ab-cd" becomes "abcd".
            if (id.contains('-')) {
                PrefsManager.setUserAlias(id.replace("-", ""))
            }
        }
        return PrefsManager.getUserAlias()
    }

    /**
     * 获取设备的唯一标识，deviceId
     */
    @SuppressLint("MissingPermission")
    private fun getDeviceId(): String {
        // Tries sources in a fixed order: IMEI or device id, SIM serial, ANDROID_ID, Wi-Fi MAC,
        // then a random UUID. The first non-empty value is returned behind "a_" and a source tag.
        val sb = StringBuilder()
        sb.append("a_")
        try {
            val tm = XsApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                var device_id: String?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 the IMEI getter is used; older releases use deviceId.
                    device_id = tm.imei
                } else {
                    device_id = tm.deviceId
                }
                if (!TextUtils.isEmpty(device_id)) {
                    sb.append("imei")
                    sb.append(device_id)
                    return sb.toString()
                }
            } catch (e: Exception) {
            }
            try {
                val sim_serial_number = tm.simSerialNumber
                if (!TextUtils.isEmpty(sim_serial_number)) {
                    sb.append("sn")
                    sb.append(sim_serial_number)
                    return sb.toString()
                }
            } catch (e: Exception) {
            }
            val androidId = Settings.Secure.getString(
                XsApp.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID
            )
            if (!TextUtils.isEmpty(androidId)) {
                sb.append("aId")
                sb.append(androidId)
                return sb.toString()
            }
            val wifiManager =
                XsApp.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo = wifiManager.getConnectionInfo()
            val wifiMac = wifiInfo.getMacAddress()
            if (!TextUtils.isEmpty(wifiMac)) {
                sb.append("mac")
                sb.append(wifiMac)
                return sb.toString()
            }
            val uuid = getUUID()
            if (!TextUtils.isEmpty(uuid)) {
                sb.append("id")
                sb.append(uuid)
                return sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sb.append("id").append(getUUID())
        }
        // Only the fallback path gets dashes and colons stripped here; early returns keep them,
        // and getUserAlias later removes only dashes.
        return sb.toString().replace("-", "").replace(":", "")
    }

    private fun getUUID(): String{
        // A new value comes back on each call, so the alias stays stable only because it is
        // stored.
        return UUID.randomUUID().toString()
    }
}
