/*
 * Checks the upgrade flow. At start, the main screen shows a prompt when the backend offers a
 * higher version code. The update button opens a progress dialog and starts UpgradeService, and
 * the downloaded package is handed to the installer through the app's FileProvider. A forced offer
 * hides the put-off button and cannot be cancelled, and a failed download closes both dialogs with
 * a failure toast. From settings, an offer that is not higher gives only a toast.
 */
package com.ixdatia.browser.page.upgrade

import android.content.Intent
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.ixdatia.browser.AppConstants
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.page.settings.SettingsActivity
import com.ixdatia.browser.service.UpgradeService
import com.ixdatia.browser.utils.DownloadPaths
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sun.misc.Unsafe
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val backend = Backend()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = backend.stop()

    /** Robolectric starts no service: run the UpgradeService that the progress dialog started. */
    private fun runUpgradeService() = generateSequence { shadowOf(app).nextStartedService }
        .first { it.component!!.className == UpgradeService::class.java.name }
        .let { Robolectric.buildService(UpgradeService::class.java, it).create().startCommand(0, 1) }

    @Test
    fun aHigherVersionIsOfferedAtStartAndItsPackageGoesToTheInstaller() {
        // AppConstants' folders were fixed by this JVM's first test, whose temp folder (outside the
        // FileProvider's roots here) is gone: point the data folder at this test's, as one app run has it
        val dataPath = AppConstants::class.java.getField("dataPath")
        // Unsafe writes the static field at its base and offset, which reaches the field even
        // where reflection's set would refuse it, for instance when the field is final.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(dataPath), unsafe.staticFieldOffset(dataPath), DownloadPaths.getBasePath(app) + "/xdata/data/")
        // Earlier tests of this JVM left FileProvider's roots cached at their temp folders (PersonalInfoActivityTest's crop),
        // and EventBus's main poster waiting for a message that Robolectric's looper reset dropped: the app's start state again
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        EventBus.getDefault().let { b -> b.javaClass.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(b) }
            .let { p -> p.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(p, false) }
        backend.server.offeredUpgrade().version_code = 2
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val prompt = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<PromptDialog>().firstOrNull() }
        assertEquals(backend.server.offeredUpgrade().text, prompt.findViewById<TextView>(R.id.tvDes).text.toString())
        // The put-off button shows only for an optional upgrade; the forced test expects it gone.
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.tvThink).visibility)
        prompt.findViewById<View>(R.id.tvUpdate).performClick()
        // For an optional upgrade the prompt closes on update, unlike the forced case, where it
        // stays up during the download.
        assertFalse(prompt.isShowing)
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<UpgradeProgressDialog>().single()
        runUpgradeService()
        val install = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.ixdatia.browser.fileprovider", install.data!!.authority)
        // The served apk and the written file must match byte for byte, so the whole download
        // reached DownloadPaths.getApkFile.
        assertArrayEquals(URL(backend.server.baseUrl() + "apk/" + backend.server.offeredUpgrade().apk).readBytes(),
            DownloadPaths.getApkFile().readBytes())
        assertFalse(progress.isShowing)
    }

    @Test
    fun aForcedUpgradeCannotBePutOffAndAFailedDownloadClosesBothDialogs() {
        backend.server.offeredUpgrade().apply { version_code = 3; force_upgrade = "1" }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val prompt = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<PromptDialog>().firstOrNull() }
        assertEquals(View.GONE, prompt.findViewById<View>(R.id.tvThink).visibility)
        assertFalse(shadowOf(prompt).isCancelable)
        // The apk is renamed after the prompt is shown, so the offer still stands but the download
        // of gone.apk fails.
        backend.server.offeredUpgrade().apk = "gone.apk"
        prompt.findViewById<View>(R.id.tvUpdate).performClick()
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<UpgradeProgressDialog>().single()
        assertTrue(prompt.isShowing)
        runUpgradeService()
        waitFor { ShadowToast.showedToast("升级失败").takeIf { it } }
        assertFalse(prompt.isShowing || progress.isShowing)
    }

    @Test
    fun settingsSaysSoWhenTheVersionIsNotHigher() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sv_upgrade).performClick()
        waitFor { ShadowToast.showedToast("已经是最新版本").takeIf { it } }
        // No prompt appears at all: the check ended at the toast.
        assertTrue(ShadowDialog.getShownDialogs().none { it is PromptDialog })
    }
}
