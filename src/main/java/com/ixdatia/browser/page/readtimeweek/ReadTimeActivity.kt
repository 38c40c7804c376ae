/*
 * Shows a reading-time figure passed in by the caller, along with a grid of weekly task entries
 * loaded from BookApi. configViews builds a three-column grid and its adapter. initDatas starts
 * the fetch and fills the time label from the "readtime" extra. A successful response with code
 * 200 hands its rows to the adapter.
 */
package com.ixdatia.browser.page.readtimeweek

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager

import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.TaskListResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import kotlinx.android.synthetic.main.activity_read_time.*

/**
 * 阅读时长兑书券页面
 */
class ReadTimeActivity : BaseActivity() {
    // Null until configViews runs; the fetch callback skips setData while it is still null.
    private var mReadTimeAdapter: ReadTimeAdapter? = null

    override fun getPageName(): String = "阅读时长兑书券页面"

    override fun getLayoutId(): Int {
        return R.layout.activity_read_time
    }

    override fun configViews() {
        ImmersionBar.with(this).reset().init();

        mRecyclerview.layoutManager = GridLayoutManager(this, 3);
        mReadTimeAdapter = ReadTimeAdapter(this)
        mRecyclerview.adapter = mReadTimeAdapter
        viewTitleTop.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish();
            }

        })

    }

    override fun initDatas() {
        getReadWeekList();
        // A missing extra shows 0.
        val mReadTime = intent.getIntExtra("readtime", 0);
        mReadTimeTv.text = mReadTime.toString();

    }

    // Every finish, including the title-bar back button, plays this exit animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }


    private fun getReadWeekList() {
        BookApi.getInstance().taskweekList().subscribe(object : SimpleEasySubscriber<TaskListResp>() {
            override fun onSuccess(t: TaskListResp?) {
                t?.let {
                    // Only code 200 fills the grid; a null body or any other code leaves it as it
                    // was.
                    if (t.code == 200) {
                        mReadTimeAdapter?.setData(t.rows);

                    }
                }
            }
        })
    }

    companion object {
        operator fun invoke(context: Activity?, readtime: Int) {
            context?.let {
                val intent = Intent(context, ReadTimeActivity::class.java)
                intent.putExtra("readtime", readtime)
                // Plain start with no result expected; the slide-in animation runs right after.
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
            }
        }
    }
}
