/*
 * Runs the recharge screen, which can be opened plainly or for a book. The presenter loads the
 * recharge items into a two-column grid adapter and checks whether this would be a first payment.
 * The user picks a pay type and taps the pay button, which asks the presenter for payment info for
 * the selected amount. Progress comes back as integer states through onPayStateChange, which sets
 * the button label. Payment results arrive as PayStateEvent on the main thread and start a result
 * query or reset the state.
 */
package com.ixdatia.browser.page.myaccount.recharge

import android.app.Activity
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.RechargeItem
import com.ixdatia.browser.bean.support.PayStateEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : BaseActivity(), IRechargeView {
    /**
     * Only the value 1 is pushed to the adapter; the flag is cleared again in onPayStateChange
     * after the first successful payment.
     */
    override fun onFirstPay(isFirst: Int) {
        this.isFirst = isFirst
        if (isFirst == 1) {
            mRechargeAdapter?.setIsFirst(1)
        }
    }

    override fun getPageName(): String {
        return "充值页面"
    }

    /**
     * Set to 1 in initDatas when a nonzero bookid extra is present, so that a successful payment
     * closes the page.
     */
    private var fromType = 0 //0为首页进入 1为书籍进入 书籍充值成功需关闭页面
    companion object S {
        /**
         * Because the activity's constructor takes no arguments, RechargeActivity(activity)
         * resolves to this operator. A null context starts nothing.
         */
        operator fun invoke(context: Activity?) {
            context?.let {
                val intent = Intent(context, RechargeActivity::class.java)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        /**
         * A null bookid starts the page exactly like invoke. A bookid of 0 is also read as a plain
         * launch, because 0 is the default in initDatas.
         */
        fun invokeBook(context: Activity?, bookid: Int?) {
            context?.let {
                val intent = Intent(context, RechargeActivity::class.java)
                bookid?.let {
                    intent.putExtra("bookid", it)
                }
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    override fun onShowLoadingDialog() {
        showLoadingDialog()
    }

    override fun onDisLoadingDialog() {
        dismissLoadingDialog()
    }

    private var PayType = PayConstant.PAYTYPE_WX
    /**
     * Gates the pay button: only PAY_PREPARE or PAY_SUCCESS lets a tap request a new payment, so
     * taps are ignored while a payment is in progress.
     */
    private var PayState = 0
    private var isFirst = 0//首冲标志

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    var mRechargePresenter: RechargePresenter? = null
    override fun configViews() {
        mRechargeAdapter = RechargeAdapter(this, findViewById(R.id.mRMBNumbTv))
        findViewById<RecyclerView>(R.id.rechargeItemRc).let {
            it.layoutManager = GridLayoutManager(this@RechargeActivity, 2)
            it.adapter = mRechargeAdapter
        }
        findViewById<TitleView>(R.id.viewTitleTop).setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                this@RechargeActivity.finish()
            }
        })
        findViewById<TextView>(R.id.mToRechargeTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The same two states that initButState labels as ready to pay.
                if (PayState == PayConstant.PAY_PREPARE || PayState == PayConstant.PAY_SUCCESS) {
                    mRechargePresenter?.getIPayInfo(mRechargeAdapter?.selectedRMB.toString())
                }
            }
        })
        findViewById<ConstraintLayout>(R.id.mPayTypeWeactCon).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PayType = PayConstant.PAYTYPE_WX
                    initPayType()
                }
            })
        }
        findViewById<ConstraintLayout>(R.id.mPayTypeIPayCon).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PayType = PayConstant.PAYTYPE_IPAY
                    initPayType()
                }
            })
        }
    }

    var mRechargeAdapter: RechargeAdapter? = null
    override fun initDatas() {
        // 0 is both the default and the marker for "no book", for example a launch from invoke.
        val bookid = intent.getIntExtra("bookid", 0)
        if (bookid != 0) {
            fromType = 1
        }
        mRechargePresenter = RechargePresenter(this, bookid, this)
        // Item loading is posted 10 ms later on the RecyclerView. It subscribes to the presenter's
        // item stream and hands the list to the adapter.
        findViewById<RecyclerView>(R.id.rechargeItemRc).postDelayed({
            mRechargePresenter?.getItemData()?.subscribe(object : SimpleEasySubscriber<List<RechargeItem>>() {
                override fun onSuccess(mList: List<RechargeItem>) {
                    mRechargeAdapter?.setData(mList)
                }
            })
        }, 10)
        mRechargePresenter?.firstpayst()
    }

    //初始化充值方式状态
    fun initPayType() {
        // Shows the marker of the chosen type and hides the other. Any other PayType value leaves
        // both markers unchanged.
        if (PayType == PayConstant.PAYTYPE_WX) {
            findViewById<View>(R.id.mSeletedWX).visibility = View.VISIBLE
            findViewById<View>(R.id.mSeletedIPay).visibility = View.GONE
        } else if (PayType == PayConstant.PAYTYPE_IPAY) {
            findViewById<View>(R.id.mSeletedWX).visibility = View.GONE
            findViewById<View>(R.id.mSeletedIPay).visibility = View.VISIBLE
        }

    }

    fun initButState() {
        // States not listed here keep whatever label the button showed before.
        if (PayState == PayConstant.PAY_PREPARE || PayState == PayConstant.PAY_SUCCESS) {
            findViewById<TextView>(R.id.mToRechargeTv).text = "立即支付"
        } else if (PayState == PayConstant.PAY_GETTRANSID) {
            findViewById<TextView>(R.id.mToRechargeTv).text = "生成订单"
        } else if (PayState == PayConstant.PAY_STARTPAY) {
            findViewById<TextView>(R.id.mToRechargeTv).text = "支付中"
        } else if (PayState == PayConstant.PAY_GETRESULT) {
            findViewById<TextView>(R.id.mToRechargeTv).text = "验证中"
        } else if (PayState == PayConstant.PAY_GETRESULTERROR) {
            findViewById<TextView>(R.id.mToRechargeTv).text = "联系客服"
        }
    }

    override fun onPayStateChange(state: Int) {
        // For a book launch with bookid 5, a PAY_SUCCESS first finishes the page. The state and
        // label are still updated afterwards.
        if (state == PayConstant.PAY_SUCCESS && fromType == 1) {
            finish()
        }
        // After the first success, isFirst is reset so that later payments no longer count as a
        // first payment in the adapter.
        if (state == PayConstant.PAY_SUCCESS && isFirst == 1) {
            isFirst = 0
            mRechargeAdapter?.setIsFirst(0)
        }
        PayState = state
        initButState()
    }

    /**
     * Both the title back button and a book-launch success go through here, so each of them clears
     * the presenter's messages and plays the exit animation.
     */
    override fun finish() {
        super.finish()
        mRechargePresenter?.onclearMessage()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePage(event: PayStateEvent) {
        // 0 marks the payment as verifying and queries the order stored in oderId. -1 and -2 go
        // through the presenter's onPayStateChange. Any other result is ignored.
        when (event.result) {
            0 -> {
                onPayStateChange(PayConstant.PAY_GETRESULT)
                showLoadingDialog()
                mRechargePresenter?.getRechargeState(mRechargePresenter?.oderId)
            }
            -1 -> {
                mRechargePresenter?.onPayStateChange(PayConstant.PAY_GETRESULTERROR)
                ToastUtils.showSingleToast("支付结果查询异常，请联系客服")
            }
            -2 -> {
                mRechargePresenter?.onPayStateChange(PayConstant.PAY_PREPARE)
                ToastUtils.showSingleToast("取消支付")
            }
        }
    }
}
