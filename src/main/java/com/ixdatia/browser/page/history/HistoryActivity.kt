/*
 * Shows the user's reading history in a vertical list and lets them clear it. On data init, local
 * entries are read on an IO thread and handed to HistoryAdapter on the main thread, while
 * HistoryManager's new and deleted entries are sent to the server and the reply is ignored.
 * Clearing asks for confirmation, sends an all-delete request, hard-deletes local rows and
 * switches to an empty state whose button opens search.
 */
package com.ixdatia.browser.page.history

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.History
import com.ixdatia.browser.bean.HistoryResp
import com.ixdatia.browser.manager.HistoryManager
import com.ixdatia.browser.page.search.SearchActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_history.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryActivity : BaseActivity() {


    private var mHistoryAdapter: HistoryAdapter? = null

    private var mCurrentPage = 1

    /**
     * Assigned only inside the IO-thread map in loadFromLocal and read in its main-thread
     * subscriber; reading it before that map runs would throw because it is lateinit.
     */
    lateinit  var historyData: List<History>

    override fun configViews() {
        mTitleView.setOnClickLeftListener {
            finish()
        }
        mTitleView.setOnClickRightListener {
            DialogUtils.showConfirm(this, "删除提示", "确认删除全部历史？", DialogInterface.OnClickListener { dialog, which ->
                deleteAll()
                dialog.dismiss()
            })
        }
        mHistoryAdapter = HistoryAdapter(this)
        mHistoryRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mHistoryRv.adapter = mHistoryAdapter
        XsApp.getInstance().trackEvent(UiStrings.HISTORY_PAGE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initDatas() {
        loadFromLocal()
        // toMutableList hands the sync new lists rather than HistoryManager's own, and
        // EmptySubscriber discards the HistoryResp.
        HistoryManager.syncWithServer(HistoryManager.getNew().toMutableList(), HistoryManager.getDeleted().toMutableList())
                .subscribe(EmptySubscriber<HistoryResp>())
    }




    override fun onStop() {
        super.onStop()
    }

    private fun loadFromLocal() {
        showLoading()
        // The just(null) item only serves to run the map body on the IO scheduler; its result is
        // unused.
        Observable.just(null as Void?)
                .map {
                    historyData = HistoryManager.getAll()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dismissLoading()
                    // An empty result leaves the adapter untouched and shows the empty-state view
                    // instead.
                    if (historyData.size>0) {
                        mHistoryAdapter?.setData(historyData)
                    }
                    else{
                        showNoHistoryData()
                    }

                }
    }


    fun deleteAll(){
        showLoading()

        // The server request and the local hard delete run independently; the UI switches to the
        // empty state as soon as the local delete finishes, whatever the server answers.
        HistoryManager.syncWithServer(alldel = 1).subscribe(EmptySubscriber<HistoryResp>())
        Observable.just(null as Void?).map { HistoryManager.hardDeleteAll() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            dismissLoading()
            showNoHistoryData()
        }

    }

    fun   showNoHistoryData(){

        mTitleView.setRightVisible(false)
        mNoNetContainer.visibility = View.VISIBLE
        tvTips.text = "您还没有看过书籍"
        tvbutton.text = "去看书>"
        tvbg.setBackgroundResource(R.drawable.no_record_bg)

        tvbutton.setOnClickListener {
            SearchActivity.LAUNCHER.launch(this)
            finish()
        }
    }

    override fun getPageName(): String {
        return "阅读记录页面"
    }
    companion object S {

        /**
         * Lets callers write HistoryActivity(activity) to open the page with a slide-in animation;
         * a null activity does nothing.
         */
        operator fun invoke(context: Activity?) {
            context?.run {
                val intent = Intent(context, HistoryActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)

            }
        }
    }

    /**
     * Every close, including the title back button and the search button, plays the slide-out
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
