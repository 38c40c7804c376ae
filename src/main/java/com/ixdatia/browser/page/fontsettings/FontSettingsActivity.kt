/*
 * Shows a vertical list of fonts: configViews connects the title bar's left button to finish and
 * puts a FontAdapter into the RecyclerView, and initDatas fills that adapter from FontManager, so
 * it depends on configViews having created the adapter first. Opening slides the page in from the
 * right, and finish slides it back out.
 */
package com.ixdatia.browser.page.fontsettings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.FontManager

class FontSettingsActivity: BaseActivity() {

    companion object S {
        /**
         * Does nothing when context is null; otherwise it starts the page with the right-slide
         * entry while the calling page holds with stay_300.
         */
        fun invoke(context: Activity?) {
            if (context != null) {
                val intent = Intent(context, FontSettingsActivity::class.java)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
            }
        }
    }

    private var titleView: TitleView? = null
    private var fontRecyclerView: RecyclerView? = null
    private var fontAdapter: FontAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_font_settings
    }


    override fun getPageName(): String {
        return "字体设置页面"
    }

    override fun configViews() {
        titleView = findViewById(R.id.view_title)
        fontRecyclerView = findViewById(R.id.rv_font)
        fontAdapter = FontAdapter(this)
        fontRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@FontSettingsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = fontAdapter
        }
        titleView?.setOnClickLeftListener(object: TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }
    override fun initDatas() {
        fontAdapter?.setData(FontManager.getFontData())
    }

    /**
     * Plays the reverse of the launch animation, with the page below holding while this one slides
     * out to the right, on every path that calls finish, including the title bar's left button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
