/*
 * Exchange screen for one goods item. The item arrives as a serializable extra and is shown with
 * its coin price, while the user's saved addresses are fetched, cached in AppPrefs, and one of
 * them is displayed. Tapping the address opens the address list, and a SelectAddressEvent re-reads
 * the cache for the chosen id. The confirm button passes the goods and the address id to the
 * exchange dialog. The Factory invoke sends users who are not logged in to the login screen
 * instead.
 */
package com.ixdatia.browser.page.exchange

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AddressListResp
import com.ixdatia.browser.bean.AddressResult
import com.ixdatia.browser.bean.GoodsResp
import com.ixdatia.browser.bean.support.SelectAddressEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.address.MyAddressActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_exchange.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExchangeActivity : BaseActivity(),View.OnClickListener {

    override fun configViews() {
        title_bar.setTitle("商品兑换")
        title_bar.setShowLine(true)
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                finish()
            }
        })
        mSureBtn.setOnClickListener(this)
        mAddressLayout.setOnClickListener(this)
        initGoods()
    }

    override fun getLayoutId(): Int = R.layout.activity_exchange

    companion object Factory{
        /**
         * Called as ExchangeActivity(activity, info). Without a login it opens LoginActivity and
         * returns, so the goods extra is never sent.
         */
        operator fun invoke(context:Activity,goodsInfo: GoodsResp.GoodsInfo = GoodsResp.GoodsInfo()){
            if(!UserManager.isLogin()){
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
                return
            }
            context.startActivity(Intent(context,ExchangeActivity::class.java).apply {
                putExtra("goodsInfo",goodsInfo)
            })
            context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
        }
    }

    // selectId == -1 picks the default address, otherwise the address with that id
    private fun initAddress(selectId:Int = -1) {
        val resp = AppPrefs.getUserAddress()
        val size = resp.result?.size ?: 0
        // Falls back to the first cached address, or to an empty AddressResult when none exist.
        // The loop below overrides it and does not break, so the last match wins. E.g. ids [5, 7]
        // with 7 as default and selectId -1 shows 7, while selectId 9 shows 5.
        addressInfo =  resp.result?.firstOrNull()?: AddressResult()
        for (i in 0 until size){
            val item = resp.result?.get(i)
            if(selectId == -1){
                if(item?.is_default == 1){
                    addressInfo = item
                }
            } else{
                if(item?.id == selectId){
                    addressInfo = item
                }
            }
        }
        mNameTv.text = addressInfo?.name
        mMobileTv.text = addressInfo?.mobile
        mAdderssTv.text = addressInfo?.content
        mTagTv.visibility = if(addressInfo?.is_default == 1) View.VISIBLE else View.GONE
        // The empty-address hint appears whenever the chosen address has no mobile, which includes
        // the empty fallback.
        mNullTv.visibility = if(TextUtils.isEmpty(addressInfo?.mobile)) View.VISIBLE else View.GONE
    }

    private var goodsInfo = GoodsResp.GoodsInfo()
    private var addressInfo:AddressResult ?= AddressResult()

    private fun initGoods() {
        intent?.let { intent ->
            val item = intent.getSerializableExtra("goodsInfo")
            // A missing or differently typed extra leaves goodsInfo at its default and the goods
            // views unfilled.
            if(item != null && item is GoodsResp.GoodsInfo){
                val info = item
                goodsInfo = info
                with(info){
                    val coin = info.coin
                    ImgLoader.loadGoodsCover(mImg, info.image_url)
                    mTitleTv.text = info.title
                    mCoinTv.text = "$coin"
                    mTotalCoinTv.text = "合计酷币："+"$coin"
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event:SelectAddressEvent ?){
        event?.let {
            // Reads from the AppPrefs cache, not the network, picking the address with the event's
            // id.
            initAddress(it.addressId)
        }
    }
    override fun initDatas() {
        getAddress()
    }

    private fun getAddress(){
        BookApi.getInstance().myAddress
                .subscribe(object : EmptySubscriber<AddressListResp>() {
                    override fun onSuccess(bean: AddressListResp) {
                        AppPrefs.saveUserAddress(bean)
                        initAddress()
                    }

                    override fun onFailure(message: String?) {
                        super.onFailure(message)
                        // On failure the screen still falls back to whatever addresses were cached
                        // earlier.
                        initAddress()
                    }
                })
    }

    override fun getPageName(): String  = "商品兑换"

    override fun onClick(v: View?) {
        if(v == mAddressLayout){
            // Passes -1 when no address id is known.
            MyAddressActivity(this,addressInfo?.id?:-1)
        } else if(v == mSureBtn){
            // The displayed mobile is what decides whether an address exists. initAddress leaves
            // it empty only for the fallback or for an address without a mobile.
            if(TextUtils.isEmpty(mMobileTv.text.toString())){
                ToastUtils.showShort("请添加收货地址")
                return
            }
            DialogUtils.showExchangeDialog(this,goodsInfo,addressInfo?.id ?: -1)
        }
    }
}
