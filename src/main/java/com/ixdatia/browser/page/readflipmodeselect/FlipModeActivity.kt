/*
 * Shows a vertical list of page-flip modes and leaves opening, closing and sliding to the
 * activity's own transitions. The five entries are a fixed list of beans, each with a label and an
 * id from 1 to 5, handed to FilpModeAdapter. initDatas depends on the adapter that configViews
 * creates. If initDatas ran first, the null-safe let would skip it and the list would stay empty.
 */
package com.ixdatia.browser.page.readflipmodeselect

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.FIlpModeBean
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.fontsettings.FilpModeAdapter

class FlipModeActivity : BaseActivity() {

    private var titleView: TitleView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter :FilpModeAdapter ? =null
    override fun configViews() {
        titleView = findViewById(R.id.view_title)
        recyclerView = findViewById(R.id.rv_flip)
        adapter = FilpModeAdapter(this)
        recyclerView?.let {
            // Vertical and not reversed, so the entries appear top to bottom in list order.
            it.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
            it.adapter = adapter
        }
        titleView?.let {
            it.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
                override fun onLeftClick() {
                    finish()
                }
            })
        }
    }

    override fun initDatas() {
        adapter?.let {
            // Ids run 1 through 5 in display order, and the adapter decides what a tap on each one
            // does.
            it.setData(
                listOf(
                    FIlpModeBean("报纸翻页",1),
                    FIlpModeBean("仿真翻页",2),
                    FIlpModeBean("上下滚动",3),
                    FIlpModeBean("上下翻页",4),
                    FIlpModeBean("无动画",5)
                )
            )
        }
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_flip_settings
    }

    override fun getPageName(): String {
       return  "翻页方式页面"
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that this exit animation (hold, then slide out right)
        // replaces the default and mirrors the slide-in used by start.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object Launcher {
        /**
         * A null activity makes this a no-op, because run is only reached through the safe call.
         */
        fun start(activity: Activity?) {
            activity?.run {
                startActivity(Intent(activity, FlipModeActivity::class.java))
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
