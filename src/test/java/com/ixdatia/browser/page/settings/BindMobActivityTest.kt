/*
 * Binds a phone number: it requests a code, waits for the send button's countdown text, and tries
 * a wrong code and then the right one. It then checks the result code and the number shown on the
 * profile screen. The code is read back from the test server for the same number, so the request
 * must come first.
 */
package com.ixdatia.browser.page.settings

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.personalinfo.PersonalInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindMobActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun bindingRequestsACodeCountsDownAndTheProfileShowsThePhone() {
        backend.signIn()
        val tel = "13700000002"
        // The type extra is 33, and the same 33 comes back as the result code at the end.
        val intent = Intent(RuntimeEnvironment.getApplication(), BindMobActivity::class.java).putExtra("type", 33)
        val bind = Robolectric.buildActivity(BindMobActivity::class.java, intent).setup().get()
        bind.findViewById<EditText>(R.id.mTelEt).setText(tel)
        bind.findViewById<View>(R.id.getBindCodeBt).performClick()
        // The test server records the code sent to this number. The wait returns it once the
        // request has arrived.
        val code = waitFor { backend.server.verifyCode(tel) }
        // After sending, the button text starts with 重新发送 while it counts down.
        waitFor { bind.findViewById<TextView>(R.id.getBindCodeBt).text.toString().takeIf { it.startsWith("重新发送") } }

        // Putting a 9 in front makes the code wrong, and the server answers with the "验证码错误"
        // toast.
        bind.findViewById<EditText>(R.id.mCodeEt).setText("9$code")
        bind.findViewById<View>(R.id.mBindBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "验证码错误" } }
        bind.findViewById<EditText>(R.id.mCodeEt).setText(code)
        bind.findViewById<View>(R.id.mBindBtn).performClick()
        // The right code finishes the activity, and isFinishing becomes true.
        waitFor { bind.isFinishing.takeIf { it } }
        assertEquals(33, shadowOf(bind).resultCode)

        // A new profile screen shows the bound number.
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        assertEquals(tel, info.findViewById<TextView>(R.id.UserTelTv).text.toString())
    }
}
