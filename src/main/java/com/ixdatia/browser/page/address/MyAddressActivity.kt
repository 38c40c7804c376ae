/*
 * Lists the user's saved addresses (name, phone, text, default flag) and lets the user add, edit
 * or pick one. The Factory invoke sends users for whom UserManager.isPhone() is false to
 * LoginActivity; otherwise it opens this screen with an optional selectId extra. configViews wires
 * the title bar and adapter, and initDatas loads the list from BookApi and caches it in AppPrefs.
 * A RefreshAddressEvent rebuilds the list from PrefsManager. Tapping a row posts
 * SelectAddressEvent and closes the screen, and onDestroy then copies the last selected id into
 * AddressSelection.
 */
package com.ixdatia.browser.page.address

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AddressListResp
import com.ixdatia.browser.bean.AddressResult
import com.ixdatia.browser.bean.support.RefreshAddressEvent
import com.ixdatia.browser.bean.support.SelectAddressEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import kotlinx.android.synthetic.main.activity_myaddress.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyAddressActivity:BaseActivity(){

    companion object Factory{
        /**
         * Both branches use the same slide-in transition, and selectId is -1 when the caller
         * passes none.
         */
        operator fun invoke(context: Activity,selectId:Int=-1) {
            if(!UserManager.isPhone()){
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }else{
                val intent= Intent(context, MyAddressActivity::class.java)
                intent.putExtra("selectId",selectId)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }

        }
    }

    override fun getLayoutId(): Int = R.layout.activity_myaddress

    private lateinit var mAdapter:AddressAdapter
    /**
     * Starts at -1 and is overwritten first from the intent and then by any row tap; onDestroy
     * hands its final value to AddressSelection.
     */
    private var selectId=-1

    override fun getPageName(): String = "管理收货地址"

    override fun configViews() {
        selectId=intent.getIntExtra("selectId",-1)//决定是否是选择地址,是的话点击后有知道选择了那个id
        title_bar.setOnClickLeftListener(object :TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                finish()
            }
        })
        title_bar.setOnClickRightListener(object :TitleView.OnRightClickListener{
            override fun onRightClick() {
                // Called with no address, so the edit screen opens empty for a new entry, unlike
                // the per-row edit button, which passes the item.
                EditAddressActivity(this@MyAddressActivity)
            }
        })
        mRcView.layoutManager=LinearLayoutManager(this)
        mAdapter= AddressAdapter()
        mAdapter.bindToRecyclerView(mRcView)
        val emptyView=LayoutInflater.from(this).inflate(R.layout.view_no_data,null)
        // Inflated without a parent; the adapter shows it whenever setNewData receives an empty
        // list.
        mAdapter.setEmptyView(emptyView)
    }

    override fun initDatas() {
        BookApi.getInstance().myAddress.subscribe(object : SimpleEasySubscriber<AddressListResp>(){
            override fun onSuccess(bean: AddressListResp) {
                initAddress(bean)
                // The same response is cached so that refresh() can rebuild the list without
                // another request.
                AppPrefs.saveUserAddress(bean)
            }
        })

    }

    private fun initAddress(bean: AddressListResp){
        // A null result and an empty list both take the else branch, which clears the rows and
        // reveals the empty view.
        if ((bean.result?.size ?: 0) > 0) {
            bean.result?.let { mAdapter.setNewData(it) }
        } else {
            mAdapter.setNewData(emptyList())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshAddressEvent?) {
        // Reads the cached list instead of calling BookApi, so it shows whatever was last saved
        // through the prefs.
        val resp=PrefsManager.getAddress()
        initAddress(resp)
    }

    inner class AddressAdapter() :
            BaseQuickAdapter<AddressResult, BaseViewHolder>(R.layout.item_address) {
        override fun convert(helper: BaseViewHolder, item: AddressResult) {
            helper.setText(R.id.mNameTv,item.name)
                    .setText(R.id.mPhoneTv,item.mobile)
                    .setText(R.id.mAddressTv,item.content)

            val defualtTag=helper.getView(R.id.default_flag) as TextView
            val editTv=helper.getView(R.id.mEditTv) as TextView
            val selectRll=helper.getView(R.id.selectRll) as RelativeLayout
            // The listener is set again on every bind, so a recycled row always acts on the item
            // it currently shows.
            selectRll.setOnClickListener(onitemclick(item))


            // Both branches set visibility, so a recycled row never keeps the default flag of its
            // previous item.
            if(item.is_default==1){
                defualtTag.visibility=(View.VISIBLE)
            }else{
                defualtTag.visibility=(View.GONE)
            }
            editTv.setOnClickListener(object: View.OnClickListener{
                override  fun onClick(v: View?) {
                    EditAddressActivity(this@MyAddressActivity,item)
                }
            })


        }

        inner class  onitemclick(val address: AddressResult): View.OnClickListener{
            override fun onClick(v: View?) {
                // An address without an id becomes -1, the same value as no selection.
                selectId=address.id?:-1
                EventBus.getDefault().post(SelectAddressEvent(selectId))
                finish()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // If no row was tapped, this stores the id passed in through the intent, or -1.
        AddressSelection.selectedId=selectId
    }
}
