/*
 * Opens the chapter download dialog for book 5 with a logged-in account and the book's catalog
 * already cached from the Backend. In the first dialog the 60-coin total exceeds the 50-coin
 * balance, so the buy button starts RechargeActivity. The second dialog totals 40 coins and buys.
 * The DownloadBookService it starts is then run by hand, so the bought chapter is cached and the
 * balance drops to 10.
 */
package com.ixdatia.browser.page.buy

import android.app.Activity
import android.widget.TextView
import com.google.gson.Gson
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.service.DownloadBookService
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BuyChaptersDialogTest {
    /**
     * Book 5's folder is deleted first, so chapter files from earlier tests cannot satisfy the
     * cache checks below.
     */
    private val backend = Backend().also { FileUtils.deleteDir(FileUtils.getBookDir(5)) }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun theDownloadDialogPricesPaidChaptersSendsAShortBalanceToRechargeAndDownloadsWhatIsBought() {
        backend.login("13800000007")
        // The catalog is fetched from the server and saved to the cache before the dialog opens.
        CacheManager.getInstance().saveCatalogs(5, Gson().fromJson(backend.get("search/chapters?nid=5"), BookCatalogs::class.java).result)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DialogUtils.instance.showDownload(activity, 5, 5003)
        val dialog = ShadowDialog.getLatestDialog()
        val text = { id: Int -> dialog.findViewById<TextView>(id).text.toString() }
        // The balance appears only once it has been loaded; waiting for "50" ensures the total
        // below is shown against it.
        waitFor { text(R.id.mMyCoins).takeIf { it == "50" } }
        assertEquals("应付总额：60书币", text(R.id.mNeedCions))
        dialog.findViewById<TextView>(R.id.mBuyChaptersBtn).performClick()
        assertEquals(RechargeActivity::class.java.name, startedActivity().component!!.className)

        // A second dialog with a different range totals 40 coins, which the 50-coin balance
        // covers.
        DialogUtils.instance.showDownload(activity, 5, 5004)
        val second = ShadowDialog.getLatestDialog()
        waitFor { second.findViewById<TextView>(R.id.mMyCoins).text.toString().takeIf { it == "50" } }
        assertEquals("应付总额：40书币", second.findViewById<TextView>(R.id.mNeedCions).text.toString())
        second.findViewById<TextView>(R.id.mBuyChaptersBtn).performClick()
        val download = DownloadBookService::class.java.name
        // Robolectric only records started services. The download intent is picked from them by
        // class name, skipping any other service.
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.takeIf { it.component!!.className == download } }
        // Building the service with that intent and calling startCommand runs the download inside
        // the test.
        Robolectric.buildService(DownloadBookService::class.java, intent).create().startCommand(0, 1)
        waitFor { CacheManager.getInstance().getChapterFile(5, 5) }   // bought: cached; chapter 3 (not bought) is not
        assertNull(CacheManager.getInstance().getChapterFile(5, 3))
        // The account's bookcoins must fall from 50 to 10, the 40 just paid.
        assertEquals("10", Regex("\"bookcoins\":\"(\\d+)\"").find(backend.get("app/user/acc"))!!.groupValues[1])
    }
}
