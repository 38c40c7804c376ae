/*
 * Reads display metrics from the application's resources on each call, so the values follow the
 * current configuration. Brightness is converted between the system 0..255 scale, the window's
 * 0..1 scale and a percent.
 */
package com.ixdatia.browser.utils

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.WindowManager
import com.ixdatia.browser.XsApp

/**
 * Screen size, dp/px conversion, brightness (as a percent 0..100) and keep-screen-on.
 */
object ScreenUtils {
    private val metrics get() = XsApp.getInstance().resources.displayMetrics

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * metrics.density

    /**
     * The Int forms round to the nearest pixel: 3 dp at density 1.5 is 4.5, which Math.round makes
     * 5.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * metrics.density)

    @JvmStatic
    fun dpToPxInt(dp: Float): Int = Math.round(dp * metrics.density)

    @JvmStatic
    fun dp2px(dp: Float): Float = dpToPx(dp)

    @JvmStatic
    fun pxToDp(px: Int): Int = Math.round(px / metrics.density)

    /** The system brightness (0..255) as a percent. */
    @JvmStatic
    fun getScreenBrightness(context: Context): Float {
        // A missing setting falls back to 255, which gives 100 percent; a value of 128 gives about
        // 50.2.
        val value = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
        return value * 100f / 255
    }

    /** Sets this window's brightness to percent (0..100). */
    @JvmStatic
    fun setBrightness(percent: Int, activity: Activity) {
        val lp = activity.window.attributes
        // The clamp turns 0 or less into 0.01 and 150 into 1.0.
        lp.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f
        // The attributes must be assigned back before the window applies the new brightness.
        activity.window.attributes = lp
    }

    @JvmStatic
    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
        if (keepOn) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
