/*
 * Shows one snatch goods entry, lets the user choose how many shares to buy, and submits the
 * purchase. Opening goes through the Factory invoke, which sends logged-out users to the login
 * screen. configViews wires the clicks and registers for EventBus, then initDatas loads the entry
 * and the coin balance. The stepper buttons keep joinNum within range and redraw the cost, the
 * join button opens a dialog, and a SnatchJoinEvent then calls joinSnatch with the current count.
 * A successful join reloads the balance and the user's share numbers, and a login change marks the
 * page for a reload on the next onResume.
 */
package com.ixdatia.browser.page.snatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.MineResp
import com.ixdatia.browser.bean.SnatchNumResp
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.bean.support.LoginInOrOutEvent
import com.ixdatia.browser.bean.support.SnatchJoinEvent
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_snatch.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SnatchInfoActivity : BaseActivity(), View.OnClickListener {

    companion object Factory {
        /**
         * The operator invoke lets callers write SnatchInfoActivity(context, id). When not logged
         * in, only the login screen starts and goodsId is not passed on; both paths use the same
         * slide-in transition.
         */
        operator fun invoke(context: Activity, goodsId: Int) {
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            } else {
                val intent = Intent(context, SnatchInfoActivity::class.java)
                intent.putExtra("goodsId", goodsId)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }


    private var adapter: SnatchNumAdapter? = null

    /**
     * Read from the "goodsId" extra, defaulting to 0, and sent to both getSnatch and joinSnatch.
     */
    private var goodsId: Int = 0
    /**
     * Price of one share from getSnatch; the cost line is goodsCoin * joinNum, e.g. 5 * 12 = 60.
     */
    private var goodsCoin: Int = 0
    /**
     * Shares still available and the upper bound for joinNum in onViewAction; set by getSnatchInfo
     * and by a successful join, and 0 when the server sends null.
     */
    private var remainderNum: Int = 0

    /**
     * Set by LoginInOrOutEvent; onResume clears it and reloads once.
     */
    var isRrfresh = false
    /**
     * Shares the user is about to buy; starts at 1 and is not reset after a join.
     */
    private var joinNum: Int = 1

    /**
     * Full list of the user's share numbers; the adapter may show only the first six.
     */
    private var numList: List<Int> = emptyList()

    /**
     * Blocks overlapping join requests; set in joinSnatch and cleared in onFinish.
     */
    var canClick = true

    private val itemDecoration = object : RecyclerView.ItemDecoration() {}

    override fun configViews() {
        // Paired with the unregister in onDestroy, so the event handlers below only run while the
        // page exists.
        EventBus.getDefault().register(this)
        goodsId = intent.getIntExtra("goodsId", 0)
        // Three columns, so the six-number preview fills two rows.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.addItemDecoration(itemDecoration)
        adapter = SnatchNumAdapter()
        adapter?.bindToRecyclerView(mRecyclerView)
        mMinusTv.setOnClickListener(this)
        mAddTv.setOnClickListener(this)
        mNumTenTv.setOnClickListener(this)
        mNumFiftyTv.setOnClickListener(this)
        mNumHundredTv.setOnClickListener(this)
        mJoinLayout.setOnClickListener(this)
        mBack.setOnClickListener(this)
        mMoreTv.setOnClickListener(this)
        XsApp.getInstance().trackEvent(UiStrings.SNATCH_PAGE)
    }

    override fun initDatas() { //网络数据拉取
        getSnatchInfo()
        getCoin()
    }

    /**
     * With fromStart false the share numbers are not reloaded; joinSnatch uses this after a failed
     * join.
     */
    private fun getSnatchInfo(fromStart: Boolean = true) {
        BookApi.getInstance().getSnatch(goodsId)
                .subscribe(object : EmptySubscriber<SnatchResp>() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(resp: SnatchResp?) {
                        super.onSuccess(resp)
                        resp?.result?.run {
                            this@SnatchInfoActivity.goodsCoin = coin!!
                            remainderNum = remiander?.toInt() ?: 0
                            ImgLoader.loadGoodsCover(mImg, image_url)
                            mGoodsTitle.text = periods_name + ' ' + title
                            mGoodsCoin.text = total_coin.toString()
                            mGoodsJoin.text = "已参与：" + user_partake + "份"
                            mGoodsSurplus.text = "剩余：" + remiander + "份"
                            mJoinTv.text = "花费" + coin!! * joinNum + "酷币参与"
                            mPeriodsTv.text = periods_name
                            mLimitTv.text = "限购" + limit_number + "份"
                            // any participation shows at least 1%
                            val progress = if (total_number == 0) 0 else (fulfil_number!! * 100 / total_number!!)
                            mProgress.setProgress(if (fulfil_number!! > 0 && progress < 1) 1 else progress)
                            // Only an explicit 0 hides the limit row; null keeps it visible.
                            mLimitLayout.visibility = if (limit_number != null && limit_number == 0) View.GONE else View.VISIBLE
                            if (fromStart) {
                                id?.let {
                                    getSnatchNum(it.toInt())
                                }
                            }
                        }
                    }
                })
    }

    private fun joinSnatch(id: Int, number: Int) {
        // Returns silently while an earlier request is still outstanding.
        if (!canClick) return
        canClick = false
        BookApi.getInstance().joinSnatch(id, number)
                .subscribe(object : EmptySubscriber<SnatchResp>() {
                    override fun onSuccess(resp: SnatchResp?) {
                        super.onSuccess(resp)
                        if (ResponseChecker.check(resp?.code)) {
                            ToastUtils.showShort("参与成功")
                            getCoin()
                            // Uses the id from the result and falls back to the id passed in.
                            getSnatchNum(resp?.result?.id ?: id)
                            AddressSelection.refresh()
                            // Only the counters and the progress bar change here; title, price and
                            // cost line keep their earlier values.
                            resp?.result?.run {
                                remainderNum = remiander?.toInt() ?: 0
                                mGoodsJoin.text = "已参与：" + user_partake + "份"
                                mGoodsSurplus.text = "剩余：" + remiander + "份"
                                val progress = if (total_number == 0) 0 else (fulfil_number!! * 100 / total_number!!)
                                mProgress.setProgress(if (fulfil_number!! > 0 && progress < 1) 1 else progress)
                            }
                        } else {
                            ToastUtils.showShort(resp?.message)
                            // no shares left: disable joining
                            if (resp?.code == "90021") {
                                mJoinLayout.setBackgroundResource(R.drawable.shap_gray_status3)
                                mJoinLayout.isClickable = false
                                mGoodsSurplus.text = "剩余：0份"
                                mProgress.setProgress(100)
                            } else {
                                mJoinLayout.setBackgroundResource(R.drawable.shap_snatch_select_status3)
                                mJoinLayout.isClickable = true
                                getSnatchInfo(false)
                            }
                        }
                    }

                    // The guard is reset here rather than in onSuccess, so a failed or errored
                    // request that reaches onFinish also re-enables joining.
                    override fun onFinish(success: Boolean, resp: SnatchResp?, throwable: Throwable?) {
                        super.onFinish(success, resp, throwable)
                        canClick = true
                    }
                })
    }

    private fun getCoin() {
        BookApi.getInstance().mineInfo.subscribe(object : EmptySubscriber<MineResp>() {

            // The balance label changes only when ResponseChecker accepts the code; otherwise it
            // keeps its old text.
            public override fun onSuccess(mine: MineResp) {
                if (ResponseChecker.check(mine.code)) {
                    mTitleCoin.text = "我的酷币：" + mine.result?.getK_coin()
                }
            }
        })
    }

    private fun getSnatchNum(id: Int) {
        BookApi.getInstance().getSnatchNum(id)
                .subscribe(object : EmptySubscriber<SnatchNumResp>() {
                    override fun onSuccess(resp: SnatchNumResp) {
                        if (ResponseChecker.check(resp.code)) {
                            // A null result keeps the previous list instead of clearing it.
                            resp.result?.let {
                                numList = it
                            }
                            if (numList.size > 6) {
                                adapter?.setNewData(numList.subList(0, 6))
                                mMoreTv.visibility = View.VISIBLE
                            } else {
                                adapter?.setNewData(numList)
                                mMoreTv.visibility = View.GONE
                            }
                            // Each load resets the toggle to its collapsed label, matching the
                            // six-item slice above.
                            mMoreTv.text = "查看更多"
                        }
                        // Runs even when the code check fails, and then decides visibility from
                        // the list as it stood before.
                        if (numList.isNotEmpty()) {
                            mNumLayout.visibility = View.VISIBLE
                        } else {
                            mNumLayout.visibility = View.GONE
                        }
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v) {
            mMinusTv, mAddTv, mNumTenTv, mNumFiftyTv, mNumHundredTv -> {
                onViewAction(v)
            }
            mMoreTv -> {
                // The expanded or collapsed state is read back from the label text, so this string
                // must match the one set in getSnatchNum.
                if ("查看更多" == mMoreTv.text.toString()) {
                    mMoreTv.text = "收起"
                    adapter?.setNewData(numList)
                } else {
                    mMoreTv.text = "查看更多"
                    // With six or fewer numbers the full list is already the collapsed view, so
                    // nothing is reloaded.
                    if (numList.size > 6) {
                        adapter?.setNewData(numList.subList(0, 6))
                    }
                }
            }
            mBack -> {
                finish()
            }
            mJoinLayout -> {
                // Joining requires UserManager.isPhone, a different check from the isLogin used in
                // Factory; otherwise the login screen opens.
                if (!UserManager.isPhone()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                } else {
                    // The dialog gets the precomputed total cost; the request itself is sent only
                    // when SnatchJoinEvent arrives.
                    DialogUtils.showJoin(this, goodsId, joinNum, goodsCoin * joinNum)
                }
            }
        }
    }

    /**
     * Each step applies only if the result stays in range, so no step takes joinNum below 1 or
     * above remainderNum. Example: with remainderNum 25 and joinNum 12, +10 is allowed since 12 <=
     * 15, giving 22; the next +10 is refused since 22 > 15.
     */
    private fun onViewAction(v: View?) {
        when (v) {
            mMinusTv ->
                if (joinNum > 1) {
                    joinNum--
                }
            mAddTv ->
                if (joinNum < remainderNum) {
                    joinNum++
                }
            mNumTenTv ->
                if (joinNum <= remainderNum - 10) {
                    joinNum += 10
                }
            mNumFiftyTv ->
                if (joinNum <= remainderNum - 50) {
                    joinNum += 50
                }
            mNumHundredTv ->
                if (joinNum <= remainderNum - 100) {
                    joinNum += 100
                }
        }
        // Redraws the count and the cost, then gives each button its selectable look under the
        // same condition that gates its step, so a button looks active exactly when pressing it
        // would change joinNum.
        mNumTv.text = joinNum.toString()
        mJoinTv.text = "花费" + goodsCoin * joinNum + "酷币参与"
        if (joinNum > 1) {
            mMinusTv.setBackgroundResource(R.drawable.shap_snatch_select_status)
        } else {
            mMinusTv.setBackgroundResource(R.drawable.shap_snatch_unselect_status)
        }
        if (joinNum < remainderNum) {
            mAddTv.setBackgroundResource(R.drawable.shap_snatch_select_status)
        } else {
            mAddTv.setBackgroundResource(R.drawable.shap_snatch_unselect_status)
        }
        if (joinNum <= remainderNum - 10) {
            mNumTenTv.setBackgroundResource(R.drawable.shap_snatch_select_status3)
        } else {
            mNumTenTv.setBackgroundResource(R.drawable.shap_snatch_unselect_status3)
        }

        if (joinNum <= remainderNum - 50) {
            mNumFiftyTv.setBackgroundResource(R.drawable.shap_snatch_select_status3)
        } else {
            mNumFiftyTv.setBackgroundResource(R.drawable.shap_snatch_unselect_status3)
        }

        if (joinNum <= remainderNum - 100) {
            mNumHundredTv.setBackgroundResource(R.drawable.shap_snatch_select_status3)
        } else {
            mNumHundredTv.setBackgroundResource(R.drawable.shap_snatch_unselect_status3)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads both the entry and the balance, as on first launch, once per login change.
        if (isRrfresh) {
            isRrfresh = false
            initDatas()
        }
    }


    /**
     * Shows each share number as text in the item layout.
     */
    inner class SnatchNumAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_snatch_num1) {

        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.setText(R.id.mTvNum, item.toString())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: SnatchJoinEvent) {
        joinSnatch(goodsId, joinNum)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: LoginInOrOutEvent) {
        isRrfresh = true
    }

    /**
     * This layout supplies the views reached through the synthetic import, such as mRecyclerView
     * and mJoinLayout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_snatch
    }

    override fun getPageName(): String {
        return "吃鸡详情页面"
    }
}
