package com.ixdatia.browser

import android.app.Activity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity

/**
 * Back as a device does it: Robolectric's ShadowActivity.onBackPressed marks the activity finished
 * without calling its finish(), where a device goes through the activity's own finish() (the
 * reader's asks whether to shelve the book). Used by the start driver and the reader's tests.
 */
@Implements(Activity::class)
class ShadowBackPress : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    override fun onBackPressed() = activity.finish()
}
