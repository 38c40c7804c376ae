/*
 * With a user logged in, 10000 passes isSuccess and 200 fails checkCode while the login survives;
 * 10009 fails isSuccess and logs the user out.
 */
package com.ixdatia.browser.utils

import com.ixdatia.browser.manager.UserManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseCheckerTest {

    @Test
    fun onlyTheSuccessCodePassesAndTheLoggedOutCodeLogsOut() {
        UserManager.doLoginAction("书友", 7L, "tok", 0)
        assertTrue(ResponseChecker.isSuccess("10000"))
        assertFalse(ResponseChecker.checkCode("200"))
        assertTrue(UserManager.isLogin())

        assertFalse(ResponseChecker.isSuccess("10009"))
        assertFalse(UserManager.isLogin())
    }
}
