/*
 * Shows one paged list of books for a zone type chosen by the launcher, with a header block and
 * title that depend on that type. The companion's invoke starts the screen with the type as an
 * intent extra. getLayoutId reads the type before configViews uses it to build the header, title,
 * adapter and pull listeners. initDatas checks the network and then loads page 1. Every loadData
 * response drives the adapter and header, and currentPage tracks the last page that returned rows.
 */
package com.ixdatia.browser.page.zone

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookCity
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_zone_new.*

class ZoneNewActivity:BaseActivity() {
    // Zone type codes passed as the ZONE_TYPE extra; they pick the header layout, title, header
    // content and the type sent to getZoneNew.
    companion object {
        val ZONE_TYPE = "ZONE_TYPE"  //0 大家都在看
        const val ZONE_RECOMMEND = 109//主编推荐
        const val ZONE_GOOD = 110 //言情精品
        const val ZONE_HOT = 111 //人气最热
        const val ZONE_END = 112  //完结热推

        const val ZONE_SEE = 114 //大家都看

        /**
         * Being an operator, invoke lets callers write ZoneNewActivity(activity, type); a null
         * activity starts nothing. The slide-in animation pairs with the slide-out in finish.
         */
        operator  fun  invoke(context:Activity?,type:Int){
            context?.run {
                var intent = Intent(this, ZoneNewActivity::class.java).putExtra(ZONE_TYPE, type)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)

            }
        }
    }

    // Set in configViews; addHead reads it, so a response must not be handled before configViews
    // has run.
    private lateinit var headView: View
    private var mZoneAdapter: ZoneNewAdapter? = null
    private var type = 0
    // Last page that loaded, starting at 1. Load-more asks for currentPage + 1 and only advances
    // on rows, so from 3 a request for 4 that returns nothing leaves it at 3.
    private var currentPage = 1

    override fun getPageName(): String {
        return "";
    }

    override fun getLayoutId(): Int {
        // Reading the extra here lets configViews use the type; a missing extra gives 0, which
        // takes the else branches.
        type = intent.getIntExtra(ZONE_TYPE, 0)
        return R.layout.activity_zone_new
    }

    override fun configViews() {
        // Only ZONE_RECOMMEND gets the top2 header; every other type, including 0, gets top1.
        headView =
            if (type == ZONE_RECOMMEND) View.inflate(this, R.layout.activity_zone_top2, null) else View.inflate(this, R.layout.activity_zone_top1, null)

        headView.run {
            // An empty listener makes the header clickable, so taps on it are handled by the
            // header itself.
            setOnClickListener { }
            // The header is added before the adapter is set, as older ListView versions require.
            mZoneLv.addHeaderView(this)
        }

        mTitleView.run {
            setOnClickLeftListener(object : TitleView.OnLeftClickListener {
                override fun onLeftClick() {
                    finish()
                }
            })
            // ZONE_SEE, 0 and any unknown type fall through to the else title.
            var title = when (type) {
                ZONE_GOOD -> "言情精品"
                ZONE_HOT -> "人气最热"
                ZONE_END -> "完结热推"
                ZONE_RECOMMEND -> "主编推荐"
                else -> "大家都在看"
            }
            setTitle(title)
        }

        mZoneAdapter = ZoneNewAdapter(this, type)
        mZoneLv.adapter = mZoneAdapter

        mZoneRll.run {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    // Resetting to 1 makes loadData treat the reply as a fresh list and rebuild
                    // the header.
                    currentPage = 1
                    loadData(currentPage)
                }
            })

            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    loadData(currentPage + 1)
                }
            })
        }
    }

    // Fills the header text from the menudesc entry for the current type. The else branch reads
    // `_$109` and also sets the image and author, and it also serves 0 and unknown types.
    fun addHead(menu: BookCity.MenudescBean) {
        with(headView) {
            var mContentTv = findViewById<TextView>(R.id.tv_boocity_content)
            when (type) {
                ZONE_GOOD -> {
                    mContentTv.setText(menu.`_$110`.content)
                }
                ZONE_HOT -> {
                    mContentTv.setText(menu.`_$111`.content)
                }
                ZONE_END -> {
                    mContentTv.setText(menu.`_$112`.content)
                }
                ZONE_SEE -> {
                    mContentTv.setText(menu.`_$114`.content)
                }
                else -> {
                        mContentTv.setText(menu.`_$109`.content)
                    var mBookImg = findViewById<SimpleDraweeView>(R.id.mBookImg)
                    var mSpeakTv = findViewById<TextView>(R.id.mSpeakTv)
                    ImgLoader.loadAvatar(mBookImg, menu.`_$109`.head_image)
                    mSpeakTv.setText(menu.`_$109`.author)
                }
            }
        }

    }

    override fun initDatas() {
        // With no network a retry panel is shown instead. Its button hides the panel and calls
        // initDatas again, which checks the network once more.
        if (!NetworkUtils.isConnected(this)) {
            mNoNetContainer.run {
                visibility = View.VISIBLE
                tvbutton.setOnClickListener {
                    visibility = View.GONE
                    initDatas()
                }
            }
            return
        }
        // The list stays hidden until the first load finishes, successfully or not.
        mZoneRll.visibility = View.GONE
        showLoadingDialog()
        loadData(currentPage)
    }

    // Page 1 replaces the adapter data and the header; any other page appends rows and sets
    // currentPage only if rows arrived.
    fun loadData(page: Int) {
        BookApi.getInstance().getZoneNew(type, page)
            .subscribe(object : SimpleEasySubscriber<BookCity>() {
                override fun onSuccess(t: BookCity?) {
                    super.onSuccess(t)
                    // A single handler finishes both spinners, because either a refresh or a
                    // load-more may be waiting on this reply.
                    mZoneRll.run {
                        visibility = View.VISIBLE
                        dismissLoadingDialog()
                        finishRefresh()
                        finishLoadMore()
                    }

                    if (page == 1) {
                        mZoneAdapter?.setData(t?.rows!!)
                        addHead(t?.menudesc!!)
                    } else {
                        // A null rows list counts as 0 rows, so the end-of-list toast is shown.
                        var i = t?.rows?.size ?: 0
                        if (i > 0) {
                            mZoneAdapter?.addData(t?.rows)
                            currentPage = page;
                        } else
                            ToastUtils.showSingleToast("已经到底啦!")
                    }
                }

                // The loading dialog and spinners are stopped and the list is shown so a pull can
                // retry. currentPage keeps its value.
                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    mZoneRll.run {
                        visibility = View.VISIBLE
                        dismissLoadingDialog()
                        finishRefresh()
                        finishLoadMore()
                    }
                }

                // Does the same UI reset as onError, and currentPage is left unchanged.
                override fun onFail(reason: String?) {
                    super.onFail(reason)
                    mZoneRll.run {
                        visibility = View.VISIBLE
                        dismissLoadingDialog()
                        finishRefresh()
                        finishLoadMore()
                    }
                }
            })
    }

    // Every exit, including the title's back button, goes through here to play the slide-out
    // animation.
    override fun finish() {
        super.finish()
        this@ZoneNewActivity.overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
