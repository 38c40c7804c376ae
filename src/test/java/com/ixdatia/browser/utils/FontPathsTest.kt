/*
 * Checks that writing the file DownloadPaths gives for the MIAOWU font makes FontManager.isExist
 * report it, so download and lookup agree on the path; before the write the font must be absent.
 */
package com.ixdatia.browser.utils

import com.ixdatia.browser.manager.FontManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontPathsTest {

    /** DownloadFontService writes DownloadPaths.getFontFile(type); FontManager reads FileUtils.getFontFile. */
    @Test
    fun downloadedFontIsTheOneFontManagerFinds() {
        assertFalse(FontManager.isExist(FontManager.MIAOWU))
        DownloadPaths.getFontFile(FontManager.MIAOWU)!!.writeText("font")
        assertTrue(FontManager.isExist(FontManager.MIAOWU))
    }
}
