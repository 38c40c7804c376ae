/*
 * Pager adapter with one page, where the page object is the view itself. It is a NvshengPager when
 * mSex is 1 and a NanshengPager otherwise. It is built from the container's context on the first
 * instantiateItem and cached in a field.
 */
package com.ixdatia.browser.page.main.bookcity

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.page.main.shucheng.newimpl.ScBasePager
import com.ixdatia.browser.page.main.shucheng.newimpl.nansheng.NanshengPager
import com.ixdatia.browser.page.main.shucheng.newimpl.nvsheng.NvshengPager

class SexPagerAdapter(private val mSex: Int) : PagerAdapter() {
    private var mNvshengPager: NvshengPager? = null
    private var mNanshengPager: NanshengPager? = null

    /**
     * instantiateItem returns the page view as its key, so the view and key are compared directly.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pager: ScBasePager?
        // 1 为女生频道，其余为男生频道
        if (mSex == 1) {
            // The null check makes sure the pager for this gender is built only once per adapter.
            if (mNvshengPager == null) {
                val context = container.context
                mNvshengPager = NvshengPager(context)
                pager = mNvshengPager
            } else {
                pager = null
            }
        } else {
            if (mNanshengPager == null) {
                val context = container.context
                mNanshengPager = NanshengPager(context)
                pager = mNanshengPager
            } else {
                pager = null
            }
        }
        container.addView(pager)
        return pager!!
    }

    /**
     * Only keys that are Views are removed from the container, and other objects are ignored.
     */
    override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
        if (v is View) {
            container.removeView(v)
        }
    }
}
