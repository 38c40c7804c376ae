package com.ixdatia.browser

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.gson.Gson
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.utils.PrefsProvider
import com.ixdatia.browser.server.BookServer
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The backend stand-in for one test, with BookApi pointed at it, and waits that let its answers land. */
class Backend {
    init {
        // PrefsProvider keeps the stores it opened in an earlier test of this JVM: start each test logged out and fresh
        listOf(PrefsProvider.p1, PrefsProvider.p2, PrefsProvider.mainCache).forEach { it.editor.clear().commit() }
        // EventBus.getDefault() outlives a test, and its main-thread poster stays stuck when a test ends with a
        // background post still queued on the (then reset) main looper: each test gets a fresh default bus
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
    }

    val server: BookServer = BookServer().start().also { BookApi.setBaseUrl(it.baseUrl()) }

    fun stop() = server.stop()

    /** GET on the backend as the app's current user (token, else the device's guest account). */
    fun get(path: String, token: String = PrefsManager.getUserToken()): String = (URL(server.baseUrl() + path.removePrefix("/")).openConnection() as HttpURLConnection).run {
        setRequestProperty("token", token)
        setRequestProperty("dev_id", UserManager.getUserAlias())
        inputStream.reader().readText()
    }

    /** Signs the app in as the device's guest, or (with a number) as that phone's account, through the backend's answers. */
    fun signIn(phone: String? = null) {
        if (phone != null) login(phone) else UserManager.setUserInfo(Gson().fromJson(get("user/info"), UserInfoResp::class.java).result)
    }

    /** Makes (or signs in) the phone account [mobile] through /captcha/validateCode + /user/login; the app logs in as it. */
    fun login(mobile: String = "13800000001"): UserInfoResp.UserInfo {
        get("captcha/validateCode?mobile=$mobile")
        val info = Gson().fromJson(get("user/login?account=$mobile&verify_code=${server.verifyCode(mobile)}"), UserInfoResp::class.java).result
        UserManager.userLogin(info)
        return info
    }

    /** The current user's book coins as /app/user/acc answers them (a new phone account starts with new_account_book_coins). */
    fun bookCoins() = Regex("\"bookcoins\":\"(\\d+)\"").find(get("app/user/acc"))!!.groupValues[1].toInt()

    companion object {
        /** Runs the main looper (and its clock) until [get] gives a value, letting background requests finish. */
        fun <T> waitFor(ms: Long = 10_000, get: () -> T?): T {
            val end = System.currentTimeMillis() + ms
            while (true) {
                get()?.let { return it }
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }

        /** Runs the main looper for [ms] while background requests land (for answers that change nothing). */
        fun settle(ms: Long = 1500) = runCatching { waitFor<Unit>(ms) { null } }

        /** The texts of the view [id] in the list's rows, once the main looper has run. */
        fun texts(list: RecyclerView, id: Int): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
        }

        /** Presses the positive button of the dialog shown last. */
        fun confirm() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        fun startedActivity(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    }
}
