/*
 * Checks that AppPrefs and PrefsManager read and write the same stored preferences in both
 * directions, and that UserManager's login and logout change what both facades report.
 */
package com.ixdatia.browser.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsFacadesTest {

    @Test
    fun appPrefsWritesAreSeenByPrefsManager() {
        AppPrefs.setNightMode(true)
        AppPrefs.setUserToken("t-1")
        AppPrefs.setJpushMsg("书架有更新")

        // Each value written through AppPrefs must read back through PrefsManager's getter,
        // including the push message.
        assertTrue(PrefsManager.isNightModel())
        assertEquals("t-1", PrefsManager.getUserToken())
        assertEquals("书架有更新", PrefsManager.getPushMsg())
    }

    @Test
    fun prefsManagerWritesAreSeenByAppPrefs() {
        PrefsManager.setFlipStyle(PrefsManager.FLIP_STYLE_SCROLL)
        PrefsManager.setShelfMode("grid")
        PrefsManager.setLocalShujiaPushTime(1234L)

        assertEquals(PrefsManager.FLIP_STYLE_SCROLL, AppPrefs.getFlipStyle())
        assertEquals("grid", AppPrefs.getShelfMode())
        assertEquals(1234L, AppPrefs.getLocalShujiaPushTime())
    }

    @Test
    fun loginAndLogoutGoThroughBothFacades() {
        // doLoginAction receives the name, uid 42 and token; that uid must then read back from
        // both UserManager and PrefsManager, and the name from AppPrefs.
        UserManager.doLoginAction("书友", 42L, "tok", 0)
        assertTrue(UserManager.isLogin())
        assertEquals(42L, UserManager.getUid())
        assertEquals(42L, PrefsManager.getUserUid())
        assertEquals("书友", AppPrefs.getUserName())

        // After logout, isLogin is false and AppPrefs reports user id 0, yet getUserInfo still
        // returns an object rather than null.
        UserManager.logout()
        assertFalse(UserManager.isLogin())
        assertEquals(0L, AppPrefs.getUserId())
        assertNotNull(UserManager.getUserInfo())
    }
}
