/*
 * Fragment whose view is a ViewPager showing one book channel, selected by mCurrentGender through
 * SexPagerAdapter.
 */
package com.ixdatia.browser.page.main.bookcity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdatia.browser.R

class SexFragmet : Fragment() {

    /**
     * Read only in onCreateView, so a change must come before the view is created. A value of 1
     * picks the women's channel.
     */
    var mCurrentGender = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.view_viewpager, container, false)
        val mScVp = root.findViewById<ViewPager>(R.id.vp_sc)
        mScVp.setAdapter(SexPagerAdapter(mCurrentGender))
        return root
    }
}
