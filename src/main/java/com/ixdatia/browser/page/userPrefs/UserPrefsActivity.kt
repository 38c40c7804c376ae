package com.ixdatia.browser.page.userPrefs

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.bean.MyselfCateResp
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.main.MainActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ToastUtils

/**
 * Reading preferences: page 0 sums up the chosen categories (PrefsCateAdapter, its "添加+" tile
 * opens page 1), page 1 picks categories and their sub-categories (CateSelectAdapter). Confirming
 * saves the pick to the backend, which refuses an empty one; on the first run it then goes on to
 * the main screen.
 */
class UserPrefsActivity : BaseActivity() {
    private lateinit var prefsCateAdapter: PrefsCateAdapter
    private lateinit var cateSelectAdapter: CateSelectAdapter
    private var firstRun = false

    override fun getLayoutId() = R.layout.activity_user_prefs

    override fun getPageName() = "阅读喜好"

    override fun configViews() {
        firstRun = intent.getBooleanExtra(FIRST_RUN, false)
        prefsCateAdapter = PrefsCateAdapter(this, findViewById(R.id.mPrefsCateRv))
        findViewById<RecyclerView>(R.id.mPrefsCateRv).adapter = prefsCateAdapter
        cateSelectAdapter = CateSelectAdapter(this, findViewById(R.id.mCateSelectRv))
        findViewById<RecyclerView>(R.id.mCateSelectRv).adapter = cateSelectAdapter
        findViewById<TextView>(R.id.mConfirmTv).setOnClickListener { saveCate() }
        // The first run starts on the picker; from the Mine tab the summary comes first.
        showPage(if (firstRun) 1 else 0)
    }

    override fun initDatas() {
        showLoading()
        BookApi.getInstance().myselfCate(null).subscribe(object : EmptySubscriber<MyselfCateResp>() {
            override fun onSuccess(resp: MyselfCateResp?) {
                prefsCateAdapter.setData(resp?.rows)
                cateSelectAdapter.setData(resp?.rows)
            }

            override fun onFailure(message: String?) {
                ToastUtils.showError(message)
            }

            override fun onFinish(ok: Boolean, resp: MyselfCateResp?, e: Throwable?) {
                dismissLoading()
            }
        })
    }

    fun showPage(page: Int) {
        findViewById<View>(R.id.mPrefsCateRv).visibility = if (page == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.mCateSelectRv).visibility = if (page == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.mConfirmTv).visibility = if (page == 1) View.VISIBLE else View.GONE
    }

    private fun saveCate() {
        showLoading()
        BookApi.getInstance().saveMyselfCate(Gson().toJson(cateSelectAdapter.getMSelectedCate())).subscribe(object : EmptySubscriber<Base>() {
            override fun onSuccess(resp: Base?) {
                if (resp?.code != 200) {
                    ToastUtils.showError(resp?.msg)
                    return
                }
                // The pick spans both channels (男生/女生), so the stored channel is 0: all.
                AppPrefs.setCateSex(0)
                if (firstRun) MainActivity.launch(this@UserPrefsActivity, intent.getStringExtra(PUSH_EXTRAS))
                finish()
            }

            override fun onFailure(message: String?) {
                ToastUtils.showError(message)
            }

            override fun onFinish(ok: Boolean, resp: Base?, e: Throwable?) {
                dismissLoading()
            }
        })
    }

    companion object S {
        private const val FIRST_RUN = "FIRST_RUN"
        private const val PUSH_EXTRAS = "PUSH_EXTRAS"

        /** First run, from the splash: the picker, then the main screen with the push extras. */
        fun launch(context: Context, pushExtras: String?) {
            context.startActivity(Intent(context, UserPrefsActivity::class.java).putExtra(FIRST_RUN, true).putExtra(PUSH_EXTRAS, pushExtras))
        }

        operator fun invoke(context: Context, firstRun: Boolean) {
            context.startActivity(Intent(context, UserPrefsActivity::class.java).putExtra(FIRST_RUN, firstRun))
        }
    }
}
