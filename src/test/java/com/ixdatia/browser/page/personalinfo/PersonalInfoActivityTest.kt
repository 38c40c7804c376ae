package com.ixdatia.browser.page.personalinfo

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalInfoActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aNicknameSavedThroughTheEditorIsStoredAndShown() {
        backend.signIn()
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.UserNickNameLl).performClick()
        val started = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult }
        val editor = Robolectric.buildActivity(UpDateUserInfoActivity::class.java, started.intent).setup().get()
        editor.findViewById<EditText>(R.id.updateContentEt).setText("青云客")
        editor.findViewById<View>(R.id.rectRight).performClick()
        shadowOf(info).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        waitFor { info.findViewById<TextView>(R.id.UserNicknameTv).text.toString().takeIf { it == "青云客" } }
        assertEquals("青云客", UserManager.getUserInfo().nickname)
        assertTrue(backend.get("user/info").contains("\"nickname\":\"青云客\""))
    }
}
