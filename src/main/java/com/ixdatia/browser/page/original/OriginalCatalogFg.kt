/*
 * Shows a book's chapter list inside an OriginalDetailActivity, opens the reader at a tapped
 * chapter and flips the list between ascending and descending order. loadData calls
 * getBookCatalog, which takes the host's book, fills the adapter, shows the last chapter's name as
 * the latest update, then calls setReadCatalog to put the current reading chapter into the host's
 * tvChapter. getBookCatalog relies on parentActivity and catalogAdapter, so initView must run
 * before it.
 */
package com.ixdatia.browser.page.original

import android.annotation.SuppressLint
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseFragment
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.utils.RecyclerViewUtils

/**
 * 阅读入口
 */
class OriginalCatalogFg : BaseFragment() {
    private var parentActivity: OriginalDetailActivity? = null
    private var mBook: Books.Book? = null
    lateinit var catalogAdapter: CatalogAdapter
    lateinit var mCatalogLayoutManager: LinearLayoutManager

    override fun getLayoutRes(): Int {
        return R.layout.fg_original_catalog
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Throws if the hosting activity is of any other type.
        parentActivity = activity as OriginalDetailActivity
        catalogAdapter = CatalogAdapter()
        val catalogLineItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        catalogLineItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        rootView.findViewById<RecyclerView>(R.id.rvCatalog).addItemDecoration(catalogLineItemDecoration)
        mCatalogLayoutManager = LinearLayoutManager(context)
        rootView.findViewById<RecyclerView>(R.id.rvCatalog).layoutManager = mCatalogLayoutManager
        rootView.findViewById<RecyclerView>(R.id.rvCatalog).adapter = catalogAdapter
        RecyclerViewUtils.setup(rootView.findViewById<RecyclerView>(R.id.rvCatalog))
        catalogAdapter.setOnItemClickListener { _, _, position ->
            mBook?.let {
                // Adapter positions are zero-based while the reader takes one-based chapter
                // numbers, so the first row opens chapter 1. Reversing the layout does not change
                // this mapping, because only the drawing order flips.
                ReadActivity.startAtChapter(context, it, position + 1)

                // 推荐书籍被打开后记录标记
                if (it.is_recommend == 1) {
                    // One flag per book, e.g. book_id 42 writes key "recommend_book42".
                    SPUtils.getInstance().put("recommend_book${it.book_id}", true)
                }
            }
        }
        rootView.findViewById<TextView>(R.id.tvSort).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps on an empty list are ignored, which also keeps the scroll target below from
                // being -1.
                if (catalogAdapter.itemCount > 0) {
                    // The label names the order the next tap switches to, not the current one.
                    if (mCatalogLayoutManager.reverseLayout) {
                        mCatalogLayoutManager.reverseLayout = false
                        rootView.findViewById<TextView>(R.id.tvSort).text = "倒序"
                        rootView.findViewById<ImageView>(R.id.ivSort).rotation = 0f
                        mCatalogLayoutManager.scrollToPosition(0)
                    } else {
                        mCatalogLayoutManager.reverseLayout = true
                        rootView.findViewById<TextView>(R.id.tvSort).text = "正序"
                        rootView.findViewById<ImageView>(R.id.ivSort).rotation = 180f
                        // In a reversed layout the last index is drawn at the top, so this returns
                        // the view to the start of the list.
                        mCatalogLayoutManager.scrollToPosition(catalogAdapter.itemCount - 1)
                    }
                }
            }
        })
    }

    /**
     * 设置正在阅读章节信息
     */
    fun setReadCatalog() {
        // The first element of the saved progress is taken as a one-based chapter number; with no
        // book or no saved progress it is 0.
        var readPos = mBook?.book_id?.let { SettingManager.getInstance().getReadProgress(it)?.get(0) } ?: 0
        readPos -= 1
        // Converts to an index. Progress 5 gives index 4, while 0 and 1 both give 0.
        if (readPos <= 0) {
            readPos = 0
        }
        val chapters = mBook?.chapters
        if (chapters != null && chapters.isNotEmpty()) {
            parentActivity?.tvChapter?.text = chapters[readPos].name
        }
    }

    fun getBookCatalog() {
        mBook = parentActivity?.mBook
        mBook?.chapters?.let { catalogs ->
            catalogAdapter.setNewData(catalogs)
            // With an empty chapter list the label reads "更新- " with nothing after it.
            rootView.findViewById<TextView>(R.id.mUpdateTv).text = String.format("更新- %s", catalogs.lastOrNull()?.name ?: "")
            setReadCatalog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        getBookCatalog()
    }

    /**
     * Binds each chapter to one row, showing only its name.
     */
    class CatalogAdapter : BaseQuickAdapter<BookCatalogs.BookCatalog, BaseViewHolder>(R.layout.lt_bookintor_catalog) {

        override fun convert(helper: BaseViewHolder?, item: BookCatalogs.BookCatalog?) {
            helper?.setText(R.id.tvTitle, item?.name.toString())
        }
    }
}
