/*
 * Covers phone login: an empty number is refused, the server issues a code and the button turns to
 * its resend label, a wrong code is refused, and the issued code signs in, closes the screen and
 * leaves the number filled in next time. The QQ button fails with a toast and leaves the user
 * signed out.
 */
package com.ixdatia.browser.page.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Waits until the latest toast reads exactly text.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun phoneLoginRefusesAWrongCodeAndSignsInWithTheIssuedOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val tel = "13800138000"
        login.findViewById<View>(R.id.getCodeBt).performClick()
        toast("手机号为空")
        login.findViewById<EditText>(R.id.mLoginTelEt).setText(tel)
        login.findViewById<View>(R.id.getCodeBt).performClick()
        // The code is read from the backend's server for this number.
        val code = waitFor { backend.server.verifyCode(tel) }
        // The label turning to the resend text shows that the code request was answered.
        waitFor { login.findViewById<TextView>(R.id.getCodeBt).text.toString().takeIf { it.startsWith("重新发送") } }

        // A leading 9 makes the entry differ from the issued code, whatever its digits.
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText("9$code")
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        toast("验证码错误")
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(code)
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        waitFor { login.isFinishing.takeIf { it } }
        assertTrue(UserManager.isPhone())
        assertEquals(tel, UserManager.getUserInfo().mobile)
        // the next login screen offers the number last used
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(tel, next.findViewById<EditText>(R.id.mLoginTelEt).text.toString())
    }

    @Test
    fun thirdPartySignInIsRefusedByTheSdkStandIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.qqLoginIv).performClick()
        // Read without waiting: the failure toast is already up when performClick returns.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录失败"))
        assertFalse(UserManager.isLogin())
        assertFalse(login.isFinishing)
    }
}
