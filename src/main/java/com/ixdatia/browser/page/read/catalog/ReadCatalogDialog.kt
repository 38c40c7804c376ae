/*
 * A full-screen dialog that lists a book's chapters through a CatalogAdapter and a vertical
 * LinearLayoutManager, with a back button and a toggle between normal and reversed order. The
 * adapter and layout manager are created with the dialog, so callers can fill the adapter before
 * the dialog is shown. setBookName shows the dialog, sets the title and scrolls to the row of the
 * adapter's current chapter. setCurrentIndex scrolls only when the adapter has rows.
 */
package com.ixdatia.browser.page.read.catalog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.utils.RvFastScroller

class ReadCatalogDialog(context: Context) : Dialog(context) {

    private var mTitleTv: TextView? = null
    private var mBackView: View? = null
    private var mCatalogRv: RecyclerView? = null
    private var mCatalogSortLl:View? = null
    private var mCatalogSortTv:TextView? = null
    private var mCatalogSortIv:ImageView? = null
    val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    var adapter = CatalogAdapter(context, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature has to be requested before content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_catalog)
        // Sized to fill the screen rather than the default dialog width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mBackView = findViewById(R.id.iv_back)
        mTitleTv = findViewById(R.id.tv_book_title)
        mCatalogRv = findViewById(R.id.rv_catalog)
        mCatalogSortLl = findViewById(R.id.ll_catalog_sort)
        mCatalogSortTv = findViewById<TextView>(R.id.tv_catalog_sort)
        mCatalogSortIv = findViewById<ImageView>(R.id.iv_catalog_sort)

        mCatalogRv?.let {
            it.layoutManager = mLayoutManager
            it.adapter = adapter
        }

        RvFastScroller.initFastScroller(mCatalogRv)

        mBackView?.setOnClickListener {
            dismiss()
        }

        mCatalogSortLl?.setOnClickListener {
            // Only the layout direction flips. The adapter's rows stay in the same order.
            if (mLayoutManager.reverseLayout) {
                mLayoutManager.reverseLayout = false
                mCatalogSortTv?.text = "倒序"
                mCatalogSortIv?.rotation = 0.toFloat()
                mLayoutManager.scrollToPosition(0)
            } else {
                mLayoutManager.reverseLayout = true
                mCatalogSortTv?.text = "正序"
                mCatalogSortIv?.rotation = 180.toFloat()
                if (adapter.itemCount > 0) {
                    // In reversed layout the last row sits at the top, so scrolling to it shows
                    // the start of the reversed list.
                    mLayoutManager.scrollToPosition(adapter.itemCount - 1)
                }
            }

        }
    }

    fun setCurrentIndex(currentChapter: Int) {
        // The chapter number is used directly as a position, five rows early, so earlier chapters
        // show above it. Chapter 20 scrolls to 15, and a chapter of 5 or less leaves the list
        // where it is.
        if (adapter.itemCount > 0 && currentChapter - 5 > 0) {
            mLayoutManager.scrollToPosition(currentChapter - 5)

        }

    }

    fun setBookName(title: String?) {
        // show runs onCreate on the first display, so the views looked up there exist before the
        // title is set below.
        super.show()
        mTitleTv?.text = title

        val currentPostion = adapter.getCurrentPostion()

        // Position 0 and the -1 of an empty list both skip the scroll.
        if (currentPostion > 0) {
            mCatalogRv?.layoutManager?.let {
                it.scrollToPosition(currentPostion)
            }
        }

        adapter.notifyDataSetChanged()
    }


}
