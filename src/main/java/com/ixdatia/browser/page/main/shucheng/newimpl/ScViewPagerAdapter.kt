/*
 * Serves three fixed pages to a ViewPager, building each page the first time its position is
 * instantiated and keeping it in a field so later instantiations reuse the same object. The page
 * view itself is returned as the item key, which isViewFromObject matches by equality, and
 * destroyItem only detaches it from the container. getItemView reads the cached fields, so it
 * returns null for a page not yet instantiated.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.page.main.shucheng.newimpl.jingxuan.JingxuanPager
import com.ixdatia.browser.page.main.shucheng.newimpl.nansheng.NanshengPager
import com.ixdatia.browser.page.main.shucheng.newimpl.nvsheng.NvshengPager

class ScViewPagerAdapter : PagerAdapter() {

    private var mJingxuanPager: JingxuanPager? = null
    private var mNvshengPager: NvshengPager? = null
    private var mNanshengPager: NanshengPager? = null

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun getCount(): Int {
        return 3
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var itemView: ScBasePager? = null
        // Only 0 and 1 are matched explicitly; every other position, including a negative one,
        // falls to the else branch and yields the third page.
        itemView = when (position) {
            0 -> {
                if (mJingxuanPager == null) mJingxuanPager = JingxuanPager(container.context)
                mJingxuanPager!!
            }

            1 -> {
                if (mNvshengPager == null) mNvshengPager = NvshengPager(container.context)
                mNvshengPager!!
            }

            else -> {
                if (mNanshengPager == null) mNanshengPager = NanshengPager(container.context)
                mNanshengPager!!
            }
        }
        container.addView(itemView as View)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
        if (v is View) {
            container.removeView(v)
        }
    }


    fun getItemView(position: Int): ScBasePager? {
        return when (position) {
            0 -> mJingxuanPager
            1 -> mNvshengPager
            2 -> mNanshengPager
            else -> null
        }
    }

}
