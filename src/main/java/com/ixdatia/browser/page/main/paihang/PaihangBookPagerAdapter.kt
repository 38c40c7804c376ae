/*
 * Serves the rank page's two fixed pages to a ViewPager. Both are built once, in the constructor,
 * and reused, so instantiateItem only attaches a page and destroyItem only detaches it.
 */
package com.ixdatia.browser.page.main.paihang

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.ixdatia.browser.commonViews.RefreshLoadLayout

/** The rank page's two book lists (page 0 男生, page 1 女生), each a RecyclerView in a RefreshLoadLayout. */
class PaihangBookPagerAdapter(activity: Activity) : PagerAdapter() {
    val mSrl1 = RefreshLoadLayout(activity)
    val mSrl2 = RefreshLoadLayout(activity)
    var mBookRv1: RecyclerView? = RecyclerView(activity)
    var mBookRv2: RecyclerView? = RecyclerView(activity)

    init {
        mSrl1.addView(mBookRv1)
        mSrl2.addView(mBookRv2)
    }

    override fun getCount() = 2

    /**
     * instantiateItem returns the page view itself as the key object, so an identity check is
     * enough to match them.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Any position other than 0 gets the second page.
        val page = if (position == 0) mSrl1 else mSrl2
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
