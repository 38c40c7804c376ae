/*
 * Exercises the personal-info screen: changing the avatar through the gallery and a cropper, and
 * changing the nickname through its editor. Under Robolectric no real activity runs, so the test
 * reads each requested intent from the application's shadow and feeds a result back with
 * receiveResult. The avatar test answers two requests in turn and compares the uploaded image with
 * the picked picture; the nickname test checks the label, the stored user and the backend.
 */
package com.ixdatia.browser.page.personalinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.UserManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PersonalInfoActivityTest {
    private val backend = Backend()

    @After
    fun tearDown() = backend.stop()

    /** The host's gallery hands back [picture]; its cropper writes it to the output the request names. */
    private fun answer(info: PersonalInfoActivity, picture: File) {
        // Waits until the screen has asked for a result, so each call answers the next request in
        // order.
        val request = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult }.intent
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The output Uri's path is taken relative to the cache dir after dropping its /cache/
        // prefix, and the picture's bytes are written there.
        output?.let { File(info.cacheDir, it.path!!.removePrefix("/cache/")).writeBytes(picture.readBytes()) }
        // A request with an output gets no data back; a request without one gets the picture's
        // file Uri as its data.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, if (output == null) Intent().setData(Uri.fromFile(picture)) else null)
    }

    @Test
    fun aPictureFromTheGalleryIsCroppedUploadedAndShownAsTheAvatar() {
        backend.signIn()
        // Reading from the gallery needs external storage read permission, which is granted before
        // the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.llChangeUserImg).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_open_gallery).performClick()
        // A PNG served by the backend is saved as the picked picture.
        val picture = File(info.cacheDir, "picked.png").apply { writeBytes(URL(backend.server.baseUrl() + "img/3A6EA5.png").readBytes()) }
        answer(info, picture)
        // The first answer is the gallery pick and the second is the crop that follows it.
        answer(info, picture)
        val avatar = waitFor { UserManager.getUserInfo().avatar?.takeIf { it.isNotEmpty() } }
        // The avatar URL must serve the same bytes that were picked.
        assertArrayEquals(picture.readBytes(), URL(avatar).readBytes())
    }

    @Test
    fun aNicknameSavedThroughTheEditorIsStoredAndShown() {
        backend.signIn()
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.UserNickNameLl).performClick()
        val started = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult }
        val editor = Robolectric.buildActivity(UpDateUserInfoActivity::class.java, started.intent).setup().get()
        editor.findViewById<EditText>(R.id.updateContentEt).setText("青云客")
        editor.findViewById<View>(R.id.rectRight).performClick()
        // Results are not delivered between separately built activities, so the editor's result
        // code and intent are handed to the info screen here.
        shadowOf(info).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        waitFor { info.findViewById<TextView>(R.id.UserNicknameTv).text.toString().takeIf { it == "青云客" } }
        assertEquals("青云客", UserManager.getUserInfo().nickname)
        assertTrue(backend.get("user/info").contains("\"nickname\":\"青云客\""))
    }
}
