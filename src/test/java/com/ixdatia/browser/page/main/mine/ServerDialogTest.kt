/*
 * Checks that the contact button on the Mine tab shows ServerDialog, and that its QQ row starts an
 * activity with the exact chat URI and dismisses the dialog.
 */
package com.ixdatia.browser.page.main.mine

import android.view.View
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerDialogTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun contactServiceOpensTheDialogWhoseQqRowOpensAChatWithTheShownNumber() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMineTabView).performClick()
        main.findViewById<View>(R.id.contactServer).performClick()
        // The cast fails the test if the latest dialog is of another kind.
        val dialog = ShadowDialog.getLatestDialog() as ServerDialog
        dialog.findViewById<View>(R.id.llQQ).performClick()
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=YOUR_QQ_NUMBER", startedActivity().dataString)
        assertFalse(dialog.isShowing)
    }
}
