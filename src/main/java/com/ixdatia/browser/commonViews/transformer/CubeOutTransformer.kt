package com.ixdatia.browser.commonViews.transformer

import android.support.v4.view.ViewPager
import android.view.View

/** Turns the pages like the outer faces of a cube. */
class CubeOutTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = 90f * position
    }
}
