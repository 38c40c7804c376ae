/*
 * Builds a JSON device fingerprint holding a MAC address and a device id, falling back through
 * several sources when one is empty or its permission is missing. getDeviceInfo drives the chain:
 * the telephony id, then the MAC from getMac, then the ANDROID_ID setting. getMac picks between a
 * NetworkInterface scan and WifiManager by SDK level, and the lookups swallow errors, returning
 * null or an empty string instead of throwing.
 */
package com.ixdatia.browser

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import org.json.JSONObject
import java.net.NetworkInterface
import java.util.Locale

/**
 *设备识别
 */
object DeviceIdentifier {

    /**
     * Returns null if any step throws.
     */
    fun getDeviceInfo(context: Context): String? {
        try {
            val json = JSONObject()
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var device_id: String? = null
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                device_id = tm.deviceId
            }
            val mac = getMac(context)
            json.put("mac", mac)
            // When the telephony id is unavailable, the MAC doubles as device_id, so the two
            // fields can hold the same value.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.contentResolver, Settings.Secure.ANDROID_ID)
            }
            json.put("device_id", device_id)

            return json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }
    /**
     * From Android 6.0 on, the NetworkInterface scan is tried first, and WifiManager is used only
     * when it yields nothing; older versions use WifiManager alone.
     */
    fun getMac(context: Context?): String? {
        if (context == null) return ""

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0之前（不包括6.0）
            getMacByWifiManager(context)
        } else {
            val mac = getMacByJavaAPI()
            if (TextUtils.isEmpty(mac)) {
                getMacByWifiManager(context)
            } else {
                mac
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private fun getMacByJavaAPI(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val netInterface = interfaces.nextElement()
                // Only the first interface named wlan0 or eth0 is read; if it has no hardware
                // address, the scan stops with null instead of trying the other name.
                if (netInterface.name == "wlan0" || netInterface.name == "eth0") {
                    val addr = netInterface.hardwareAddress
                    if (addr == null || addr.isEmpty()) {
                        return null
                    }
                    val buf = StringBuilder()
                    for (b in addr) {
                        // Each byte becomes two hex digits plus a colon, so bytes 0A 1B give
                        // "0A:1B:", and the trailing colon is removed below.
                        buf.append(String.format("%02X:", b))
                    }
                    if (buf.length > 0) {
                        buf.deleteCharAt(buf.length - 1)
                    }
                    return buf.toString().toLowerCase(Locale.getDefault())
                }
            }
        } catch (e: Throwable) {
        }
        return null
    }

    private fun getMacByWifiManager(context: Context?): String {
        if (context == null) return ""
        try {
            val mWifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return if (checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) mWifi.connectionInfo.macAddress
            else ""
        } catch (e: Throwable) {
        }
        return ""
    }

    /**
     * On API 23 and above, Context.checkSelfPermission is called through reflection, and any
     * failure counts as not granted; below that, PackageManager checks the permission for this
     * package.
     */
    fun checkPermission(context: Context?, permission: String): Boolean {
        if (context == null) return false
        var ret = false
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                val Context = Class.forName("android.content.Context")
                val method = Context.getMethod("checkSelfPermission", String::class.java)
                val result = method.invoke(context, permission) as Int
                if (result == PackageManager.PERMISSION_GRANTED) {
                    ret = true
                }
            } catch (e: Throwable) {
            }

        } else {
            val pm = context.packageManager
            if (pm.checkPermission(permission, context.packageName) == PackageManager.PERMISSION_GRANTED) {
                ret = true
            }
        }

        return ret
    }
}
