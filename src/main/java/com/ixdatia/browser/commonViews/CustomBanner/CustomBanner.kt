package com.ixdatia.browser.commonViews.CustomBanner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Looping banner. For countSize pages the creator supplies countSize + 2 views: position 0 is a
 * copy of the last page and position countSize + 1 a copy of the first; settling on a copy jumps
 * to the page it copies, so paging never ends.
 */
class CustomBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun interface ItemViewCreator {
        fun create(position: Int): View
    }

    private var countSize = 0
    private var creator: ItemViewCreator? = null

    init {
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state != SCROLL_STATE_IDLE || countSize < 1) return
                when (currentItem) {
                    0 -> setCurrentItem(countSize, false)
                    countSize + 1 -> setCurrentItem(1, false)
                }
            }
        })
    }

    fun setCountSize(count: Int) {
        countSize = count
        bind()
    }

    fun setItemViewCreator(itemViewCreator: ItemViewCreator) {
        creator = itemViewCreator
        bind()
    }

    private fun bind() {
        val itemCreator = creator ?: return
        adapter = object : PagerAdapter() {
            override fun getCount() = if (countSize > 0) countSize + 2 else 0

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = itemCreator.create(position)
                (view.parent as? ViewGroup)?.removeView(view)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        if (countSize > 0) setCurrentItem(1, false)
    }

    private var autoPlay = true
    private val turn = object : Runnable {
        override fun run() {
            if (!autoPlay || countSize < 2) return
            currentItem += 1
            postDelayed(this, 3000)
        }
    }

    /** Whether startAutoPlay turns the pages (every 3 seconds); false also stops a running turn. */
    fun isAutoPlay(play: Boolean) {
        autoPlay = play
        if (!play) removeCallbacks(turn)
    }

    fun startAutoPlay() {
        removeCallbacks(turn)
        postDelayed(turn, 3000)
    }
}
