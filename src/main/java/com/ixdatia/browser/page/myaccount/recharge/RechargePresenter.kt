/*
 * Drives coin recharge for one book id. It builds the price tiers, asks BookApi for an order and
 * hands that order to one of three payment SDKs: IAppPay, WeChat or Alipay. For IAppPay and Alipay
 * it then polls the server for the order's status. Payment state changes go through
 * onPayStateChange, which keeps PayState and the IRechargeView in step. The view's loading dialog
 * is shown before each request and dismissed when it ends. Order ids reach getRechargeState
 * directly on the IAppPay path and through oderId on the Alipay path, and polling retries wait on
 * mHandler so onclearMessage can stop them.
 */
package com.ixdatia.browser.page.myaccount.recharge

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.iapppay.interfaces.callback.IPayResultCallback
import com.iapppay.sdk.main.IAppPay
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.IsFirstPayResp
import com.ixdatia.browser.bean.PayWechatResp
import com.ixdatia.browser.bean.RechargeItem
import com.ixdatia.browser.bean.RechargeStateResp
import com.ixdatia.browser.bean.TransIdResp
import com.ixdatia.browser.bean.TransIpayInfoResp
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.page.myaccount.recharge.PayConstant.PAY_GETRESULT
import com.ixdatia.browser.page.myaccount.recharge.PayConstant.PAY_GETRESULTERROR
import com.ixdatia.browser.page.myaccount.recharge.PayConstant.PAY_GETTRANSID
import com.ixdatia.browser.page.myaccount.recharge.PayConstant.PAY_PREPARE
import com.ixdatia.browser.page.myaccount.recharge.PayConstant.PAY_SUCCESS
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.LogUtils
import com.ixdatia.browser.utils.NetworkUtils
import com.ixdatia.browser.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds the hosting Activity for SDK calls and network checks, and the book id sent with every
 * order request. It also holds the view that receives state changes, loading-dialog calls and the
 * first-pay callback.
 */
class RechargePresenter(var mContext: Activity, var bookid: Int, internal var iRechargeView: IRechargeView) {

    /**
     * Counts consecutive status queries that came back with order_st 0. getRechargeState resets it
     * to 0 on every final outcome and on query failure, so the next order starts a fresh count.
     */
    var num = 0
    /**
     * Current payment stage, one of the PayConstant values; inside this class it is assigned only
     * by onPayStateChange.
     */
    var PayState = PAY_PREPARE
    /**
     * Server order id from the latest WeChat or Alipay order response; each new order overwrites
     * it, and the Alipay result handler polls with it.
     */
    var oderId = ""

    /**
     * Created without a Looper argument, so it posts to the thread that constructed the presenter.
     * Status-poll retries wait here and onclearMessage drops them.
     */
    var mHandler = Handler()

    private val mData = mutableListOf<RechargeItem>()

    /**
     * Stores the new state first and then notifies the view, so the view is told the same value
     * PayState now holds.
     */
    fun onPayStateChange(state: Int) {
        PayState = state
        iRechargeView.onPayStateChange(PayState)
    }

    /**
     * map runs on the IO scheduler and the list is delivered on the main thread. Each call refills
     * mData with the four tiers and returns a copy of it.
     */
    fun getItemData(): Observable<List<RechargeItem>> {
        // Emits a single item only to trigger map, so the tier list is built on the IO scheduler
        // rather than the caller's thread.
        return Observable.just("")
                .observeOn(Schedulers.io())
                .map<List<RechargeItem>> {
                    // All tiers price 100 bookcoins per rmbcoin, e.g. 30 rmbcoins buy 3000
                    // bookcoins. Some tiers add givebookcoins on top, e.g. 150 extra on the 3000
                    // tier.
                    val mRechargeItem = RechargeItem()
                    mRechargeItem.bookcoins = 1000
                    mRechargeItem.rmbcoins = 10
                    val mRechargeItem1 = RechargeItem()
                    mRechargeItem1.bookcoins = 3000
                    mRechargeItem1.rmbcoins = 30
                    mRechargeItem1.givebookcoins = 150
                    val mRechargeItem2 = RechargeItem()
                    mRechargeItem2.bookcoins = 5000
                    mRechargeItem2.rmbcoins = 50
                    mRechargeItem2.givebookcoins = 500
                    val mRechargeItem3 = RechargeItem()
                    mRechargeItem3.bookcoins = 10000
                    mRechargeItem3.rmbcoins = 100
                    mRechargeItem3.givebookcoins = 1500
                    val mRechargeItem4 = RechargeItem()
                    mRechargeItem4.bookcoins = 20000
                    mRechargeItem4.rmbcoins = 200
                    val mRechargeItem5 = RechargeItem()
                    mRechargeItem5.bookcoins = 50000
                    mRechargeItem5.rmbcoins = 500
                    // 只展示中间四档
                    this@RechargePresenter.mData.clear()
                    this@RechargePresenter.mData.add(mRechargeItem1)
                    this@RechargePresenter.mData.add(mRechargeItem2)
                    this@RechargePresenter.mData.add(mRechargeItem3)
                    this@RechargePresenter.mData.add(mRechargeItem4)

                    this@RechargePresenter.mData.toList()
                }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Removes every pending callback on mHandler, which cancels a scheduled getRechargeState
     * retry; mResultHandler is not affected.
     */
    fun onclearMessage() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * IAppPay flow: check the network, record a statistics click, request an order, then open
     * IAppPay.startPay with the returned order id.
     */
    fun getIPayInfo(selected: String) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showSingleToast("网络不给力")
            return
        }
        XsApp.getInstance().statisticsClick(Statistics.RECHARGE_BOOK_CION, "充值：" + selected)
        onPayStateChange(PAY_GETTRANSID)
        iRechargeView.onShowLoadingDialog()
        // A failed order request returns the state to PAY_PREPARE with a toast, and onFinish
        // dismisses the dialog for either outcome.
        BookApi.getInstance().getTransid(selected, bookid).subscribe(object : SimpleEasySubscriber<TransIdResp>() {
            override fun onSuccess(t: TransIdResp?) {
                t?.run {
                    // The payment parameters are the server's order id plus this app's IAppPay app
                    // id, joined as a query string.
                    var params = "transid=" + t?.rows?.order_id + "&appid=YOUR_IAPPPAY_APP_ID"
                    LogUtils.e("====>>> params" + params)
                    IAppPay.startPay(mContext, params, object : IPayResultCallback {
                        override fun onPayResult(resultCode: Int, signvalue: String?, resultInfo: String?) {
                            // Code 0 starts polling the server for this order. Codes 2 and 3 go
                            // back to PAY_PREPARE with a toast. Any other code is just logged.
                            when (resultCode) {
                                0 -> {
                                    // Passes the order id straight to polling, so the IAppPay path
                                    // never reads or writes oderId.
                                    getRechargeState(rows?.order_id)
                                }
                                2 -> {
                                    onPayStateChange(PAY_PREPARE)
                                    ToastUtils.showSingleLongToast("支付取消")
                                }
                                3 -> {
                                    onPayStateChange(PAY_PREPARE)
                                    ToastUtils.showSingleLongToast("支付错误")
                                }
                            }
                            LogUtils.e("====>>> resultInfo" + signvalue)
                            LogUtils.e("====>>> resultInfo" + resultInfo)

                            // Dismisses the dialog for every result code, including code 0 where
                            // polling has just started.
                            iRechargeView.onDisLoadingDialog()
                        }
                    })
                }
            }

            override fun onFail(reason: String?) {
                onPayStateChange(PAY_PREPARE)
                ToastUtils.showSingleToast("订单生成失败")
            }

            override fun onFinish(suc: Boolean, result: TransIdResp?, throwable: Throwable?) {
                iRechargeView.onDisLoadingDialog()
            }
        })
    }

    /**
     * WeChat flow: only a response code of 200 builds a PayReq and sends it through the WeChat
     * API. Any other code returns to PAY_PREPARE, the same as a failed request.
     */
    fun getTransInfo(selected: String) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showSingleToast("网络不给力")
            return
        }
        onPayStateChange(PAY_GETTRANSID)
        iRechargeView.onShowLoadingDialog()
        BookApi.getInstance().dopay(selected, bookid).subscribe(object : SimpleEasySubscriber<PayWechatResp>() {
            override fun onSuccess(t: PayWechatResp?) {
                t?.run {
                    if (t?.code == 200) {
                        oderId = t?.rows?.order_id.toString()
                        val msgApi = WXAPIFactory.createWXAPI(mContext, null)
                        // The app id is registered with the WeChat API object before sendReq is
                        // called on it.
                        msgApi.registerApp("YOUR_WECHAT_APP_ID")
                        val req = PayReq()
                        req.appId = t?.rows?.appid
                        req.partnerId = t?.rows?.partnerid
                        req.prepayId = t?.rows?.prepayid
                        req.nonceStr = t?.rows?.noncestr
                        req.timeStamp = t?.rows?.timestamp
                        // The package value is a fixed constant; every other request field is
                        // copied unchanged from the server's rows.
                        req.packageValue = "Sign=WXPay"
                        req.sign = t?.rows?.sign
                        msgApi?.sendReq(req)
                    } else {
                        onPayStateChange(PAY_PREPARE)
                        ToastUtils.showSingleToast("订单生成失败")
                    }
                }
            }

            override fun onFail(reason: String?) {
                onPayStateChange(PAY_PREPARE)
                ToastUtils.showSingleToast("订单生成失败")
            }

            override fun onFinish(suc: Boolean, result: PayWechatResp?, throwable: Throwable?) {
                iRechargeView.onDisLoadingDialog()
            }
        })

    }


    //获取充值状态
    fun getRechargeState(s: String?) {
        // Polls one order. An order_st of 0 is queried again after 400 ms, 1 means success, and
        // any other value is a failure. Trace: seven replies of 0 schedule seven retries as num
        // goes from 1 to 7. The eighth 0 makes num 8, which fails the num < 8 check, so the method
        // reports PAY_GETRESULTERROR and resets num.
        BookApi.getInstance().getRechargeState(s).

                subscribe(object : SimpleEasySubscriber<RechargeStateResp>() {
                    override fun onSuccess(t: RechargeStateResp?) {
                        t?.run {
                            if (rows?.order_st == 0) {
                                num++
                                if (num < 8) {
                                    // Each retry is posted on mHandler, so onclearMessage can
                                    // cancel it, and each retry opens a new subscription.
                                    mHandler.postDelayed(Runnable {
                                        getRechargeState(s)
                                    }, 400)
                                } else {
                                    num = 0
                                    onPayStateChange(PAY_GETRESULTERROR)
                                    ToastUtils.showLongToast("支付结果查询异常，请联系客服")
                                    iRechargeView.onDisLoadingDialog()
                                }
                                return
                            }

                            //充值成功
                            if (rows?.order_st == 1) {
                                num = 0
                                iRechargeView.onDisLoadingDialog()
                                ToastUtils.showSingleToast("充值成功")
                                EventManager.postAccChangeEvent()
                                onPayStateChange(PAY_SUCCESS)
                                return
                            }

                            // 充值失败
                            num = 0
                            onPayStateChange(PAY_GETRESULTERROR)
                            ToastUtils.showLongToast("支付结果查询异常，请联系客服")
                        }
                    }

                    // A failed query ends polling with no retry and leaves PayState unchanged;
                    // only the counter and the dialog are reset.
                    override fun onFail(reason: String?) {
                        num = 0
                        iRechargeView.onDisLoadingDialog()
                        ToastUtils.showLongToast("支付结果查询异常，请联系客服")
                    }

                    override fun onFinish(suc: Boolean, result: RechargeStateResp?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        iRechargeView.onDisLoadingDialog()
                    }
                })
    }

    /**
     * Alipay flow: only a response code of 200 starts payment. The order string in rows.data goes
     * to PayTask, and the order id is kept in oderId for the result handler.
     */
    fun getTransIpayInfo(selected: String) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showSingleToast("网络不给力")
            return
        }
        onPayStateChange(PAY_GETTRANSID)
        iRechargeView.onShowLoadingDialog()
        BookApi.getInstance().alipay(selected, bookid).subscribe(object : SimpleEasySubscriber<TransIpayInfoResp>() {
            override fun onSuccess(t: TransIpayInfoResp?) {
                t?.run {
                    if (t?.code == 200) {
                        oderId = t?.rows?.order_id.toString()
                        val orderInfo = t?.rows?.data
                        // payV2 blocks until the Alipay flow returns, so it runs on a new thread.
                        // Its result map travels back as a Message, so the handling happens on
                        // mResultHandler's thread.
                        val payRunnable = Runnable {
                            val alipay = PayTask(mContext)
                            val result = alipay.payV2(orderInfo, true)
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            mResultHandler.sendMessage(msg)
                        }
                        val payThread = Thread(payRunnable)
                        payThread.start()

                    } else {
                        onPayStateChange(PAY_PREPARE)
                        ToastUtils.showSingleToast("订单生成失败")
                    }
                }
            }

            override fun onFail(reason: String?) {
                onPayStateChange(PAY_PREPARE)
                ToastUtils.showSingleToast("订单生成失败")
            }

            override fun onFinish(suc: Boolean, result: TransIpayInfoResp?, throwable: Throwable?) {
                iRechargeView.onDisLoadingDialog()
            }
        })

    }

    /**
     * Message code that tags Alipay results for mResultHandler; both the sender and the handler
     * compare against it.
     */
    val SDK_PAY_FLAG = 1

    /**
     * Created without a Looper argument, so handleMessage runs on the presenter's creating thread,
     * where the view calls and toasts are made.
     */
    @SuppressLint("HandlerLeak")
    private val mResultHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // obj holds the result map from payV2; PayResult reads the status and result
                    // fields out of it.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付中 查询结果
                        onPayStateChange(PAY_GETRESULT)
                        iRechargeView.onShowLoadingDialog()
                        // Polls with oderId, which was set when this Alipay order was created.
                        getRechargeState(oderId)
                        ToastUtils.showSingleLongToast("支付成功")
                    } else {
                        // Status 6001 returns to PAY_PREPARE with a cancel toast; every other
                        // status also returns to PAY_PREPARE, with a result-query error toast.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            onPayStateChange(PAY_PREPARE)
                            ToastUtils.showSingleLongToast("支付取消")
                        } else {
                            // 其他值判断为支付失败
                            onPayStateChange(PAY_PREPARE)
                            Toast.makeText(mContext, "支付结果查询异常，请联系客服", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }
        }
    }

    /**
     * Asks the server for firstpayst. The view is told only when it equals 1; other values and
     * request failures produce no callback, and onFinish dismisses the dialog either way.
     */
    fun firstpayst() {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showSingleToast("网络不给力")
            return
        }
        iRechargeView.onShowLoadingDialog()
        BookApi.getInstance().firstpayst().subscribe(object : SimpleEasySubscriber<IsFirstPayResp>() {
            override fun onSuccess(t: IsFirstPayResp?) {
                t?.run {
                    if (t?.rows?.firstpayst == 1) {
                        iRechargeView.onFirstPay(1)
                    }
                }
            }

            override fun onFail(reason: String?) {
            }

            override fun onFinish(suc: Boolean, result: IsFirstPayResp?, throwable: Throwable?) {
                iRechargeView.onDisLoadingDialog()
            }
        })
    }
}
