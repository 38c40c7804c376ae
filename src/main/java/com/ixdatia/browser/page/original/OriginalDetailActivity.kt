/*
 * Shows one book's detail page. The activity reads a book id and source id from its launch intent
 * and fetches the book through BookApi. It then fills the header views and drives two pager pages,
 * a detail fragment and a catalog fragment. The pager adapter overwrites fragmentDetail and
 * fragmentCatalog with the instances it actually attaches, so later calls from initDatas and
 * onResume reach the live fragments. The shelf button label follows whether the fetched book is in
 * XsApp's bookList, and it is refreshed after loading and on every resume.
 */
package com.ixdatia.browser.page.original

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.BaseFragment
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookResp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_original_detail.*

class OriginalDetailActivity : BaseActivity() {

    companion object Factory {
        /**
         * Stores the ids under "book_id" and "source_id", the same keys configViews reads back,
         * then starts the activity with a slide-in from the right.
         */
        fun invoke(context: Activity, book_id: Int, source_id: Int) {
            val intent = Intent(context, OriginalDetailActivity::class.java)
            intent.putExtra("book_id", book_id)
            intent.putExtra("source_id", source_id)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    // These track the instances the pager actually shows, so the activity can call them directly
    // once the detail arrives.
    private var fragmentDetail = OriginalDetailFg()
    private var fragmentCatalog = OriginalCatalogFg()

    var mBook: Books.Book? = null
    var source_id = 0
    var book_id = 0
    var tvChapter: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_original_detail

    override fun initStatusBar() {
        ImmersionBar.with(this).reset().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun configViews() {
        // A missing extra defaults to 0, and that 0 is sent unchanged to getBookDetail.
        source_id = intent.getIntExtra("source_id", 0)
        book_id = intent.getIntExtra("book_id", 0)
        initStatusBar()
        img_back.setOnClickListener { finish() }
        tv_read.setOnClickListener {
            // mBook stays null until the detail request succeeds, so a tap before then hands null
            // to ReadActivity.start.
            ReadActivity.start(this, mBook)
            if (mBook?.is_recommend == 1) {
                // The key joins a fixed prefix with the book id, so book 42 is stored under
                // "recommend_book42".
                SPUtils.getInstance().put("recommend_book" + mBook?.book_id, true)
            }
        }
        tv_join.setOnClickListener {
            if (UserManager.isLogin()) {
                // Passing true makes updateShelfState toggle membership, not just relabel the
                // button.
                updateShelfState(true)
            } else {
                LoginActivity.launcher.launch(this)
            }
        }
        ImgLoader.loadResImg(mGifImg, R.mipmap.gif_transcoding)
        tvChapter = findViewById(R.id.tv_chapter)
        val adapter = ContentFragmentPager(supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // Connectivity is checked only once, here, and the retry listener is attached only when
        // the device starts offline.
        if (NetworkUtils.isConnected()){
            mNoNetContainer.visibility = View.GONE
        }else{
            mNoNetContainer.visibility = View.VISIBLE
            // Retry loading once connected, otherwise open the wireless settings
            tvbutton.setOnClickListener {
                if (NetworkUtils.isConnected()){
                    mNoNetContainer.visibility = View.GONE
                    initDatas()
                }else{
                    mNoNetContainer.visibility = View.VISIBLE
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            }
        }
    }

    override fun initDatas() {
        // Only onSuccess hides the loading overlay, so it stays visible if the request never
        // succeeds.
        llLoading.visibility = View.VISIBLE
        BookApi.getSearchInstance()
                .getBookDetail(source_id, book_id)
                .subscribe(object : EmptySubscriber<BookResp>() {
                    override fun onSuccess(bookResp: BookResp?) {
                        super.onSuccess(bookResp)
                        mBook = bookResp?.result
                        llLoading.visibility = View.GONE
                        ImgLoader.loadBookCover(iv_book_cover, mBook?.corver_url)
                        ImgLoader.loadWithBlur(iv_top, mBook?.corver_url)
                        tv_book_name?.text = mBook?.name
                        tv_author?.text = mBook?.author
                        tv_type?.text = mBook?.types
                        // When is_action is true the label reads completed, otherwise it reads
                        // ongoing.
                        tv_action?.text = if (mBook?.is_action == true) "已完结" else "连载中"
                        // Before the pager has made the detail page, its loadData shows the book.
                        if (fragmentDetail.viewCreated) fragmentDetail.getBookDetail()
                        // loadData is called unconditionally, unlike the detail page guarded just
                        // above.
                        fragmentCatalog.loadData()
                        // Now that mBook is set, the label can reflect real shelf membership.
                        // Earlier calls checked contains(null).
                        updateShelfState()
                        XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_ORIGINAL_DETAIL, "${mBook?.book_name} ${mBook?.book_id}")
                    }
                })
    }

    /**
     * Updates the shelf button label; when [isClickLeft] is set, the book is also
     * added to or removed from the shelf.
     */
    private fun updateShelfState(isClickLeft: Boolean = false) {
        if (UserManager.isLogin()) {
            // Membership depends on bookList.contains, so it follows Book's equality against the
            // list entries.
            if (XsApp.getInstance().bookList.contains(mBook)) {
                tv_join.text = "移出书架"
                if (isClickLeft) {
                    removeFromShelf()
                }
            } else {
                tv_join.text = "加入书架"
                if (isClickLeft) {
                    addToShelf()
                }
            }
        } else {
            tv_join.text = "加入书架"
        }
    }

    private fun addToShelf() {
        // The label flips to the remove state before addShelf has done anything, whatever
        // addShelf's outcome.
        tv_join.text = "移出书架"
        mBook?.let { ResponseChecker.addShelf(this, it) }
    }

    private fun removeFromShelf() {
        // Drops the book from the in-memory list held by XsApp, then calls
        // AddressSelection.refresh and shows a confirmation toast.
        XsApp.getInstance().bookList.remove(mBook)
        tv_join.text = "加入书架"
        AddressSelection.refresh()
        ToastUtils.show("已移出书架")
    }

    inner class ContentFragmentPager(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Order is fixed: index 0 is the detail page and index 1 is the catalog. The titles array
         * and the switch in instantiateItem rely on this.
         */
        private val fragments = ArrayList<BaseFragment>()
        private val titles = arrayOf("详情", "目录")

        init {
            fragments.add(fragmentDetail)
            fragments.add(fragmentCatalog)
        }

        override fun getItem(position: Int): Fragment? {
            return fragments[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super can return a fragment the FragmentManager already holds instead of the one in
            // fragments, so the activity fields are reassigned to whatever is actually attached.
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> fragmentDetail = fragment as OriginalDetailFg
                1 -> fragmentCatalog = fragment as OriginalCatalogFg
            }
            return fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    override fun onResume() {
        super.onResume()
        updateShelfState()
        // Runs on every resume, including the first, which comes before the detail request has
        // returned.
        fragmentCatalog.setReadCatalog()
    }

    override fun getPageName(): String = "原创详情页面"
}
