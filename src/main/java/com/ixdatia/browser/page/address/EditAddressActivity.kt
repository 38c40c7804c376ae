/*
 * Adds, edits or deletes one shipping address. The caller passes the address as JSON, or nothing
 * to add a new one; configViews decodes it and fills the form. save validates the fields and
 * chooses add or change by the address id, and delete sends that id. After a change that
 * ResponseChecker accepts, reloadAddresses fetches the whole list, stores it in AppPrefs, posts
 * RefreshAddressEvent and closes the page.
 */
package com.ixdatia.browser.page.address

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AddressListResp
import com.ixdatia.browser.bean.AddressResp
import com.ixdatia.browser.bean.AddressResult
import com.ixdatia.browser.bean.support.RefreshAddressEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.greenrobot.eventbus.EventBus
import rx.Observable

/**
 * Adds a shipping address, or edits or deletes the one passed in. After a change the saved list
 * is fetched again and the address list reloads from it.
 */
class EditAddressActivity : BaseActivity() {

    companion object Factory {
        /**
         * Called as EditAddressActivity(activity, address); the address travels as Gson JSON under
         * "address", which configViews parses back.
         */
        operator fun invoke(context: Activity, address: AddressResult? = null) {
            val intent = Intent(context, EditAddressActivity::class.java)
            address?.let { intent.putExtra("address", Gson().toJson(it)) }
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    private var address: AddressResult? = null

    override fun getLayoutId(): Int = R.layout.activity_edit_address

    override fun getPageName(): String = "编辑收货地址"

    override fun configViews() {
        // No extra leaves address null, which selects add mode: the add title, an empty form and
        // no prefilled default box.
        address = intent.getStringExtra("address")?.let { Gson().fromJson(it, AddressResult::class.java) }
        title_bar.setTitle(if (address == null) "添加收货地址" else "编辑收货地址")
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        address?.let {
            mNameEt.setText(it.name)
            mMobileEt.setText(it.mobile)
            mContentEt.setText(it.content)
            mDefaultCb.isChecked = it.is_default == 1
            mDeleteBtn.visibility = View.VISIBLE
        }
        mSaveBtn.setOnClickListener { save() }
        mDeleteBtn.setOnClickListener {
            // Delete does nothing when the address has no id; the id is sent as a one-item string
            // list under "id".
            address?.id?.let { id -> submit(BookApi.getInstance().deleteAddress(hashMapOf("id" to listOf(id.toString())))) }
        }
    }

    override fun initDatas() {
    }

    private fun save() {
        val name = mNameEt.text.toString().trim()
        val mobile = mMobileEt.text.toString().trim()
        val content = mContentEt.text.toString().trim()
        // The fields are trimmed first, so input made only of spaces counts as empty and blocks
        // the save.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(content)) {
            ToastUtils.show("请填写完整的收货信息")
            return
        }
        // is_default goes out as "1" or "0", the same encoding configViews reads back (1 means
        // checked).
        val fields = hashMapOf("name" to name, "mobile" to mobile, "content" to content,
                "is_default" to if (mDefaultCb.isChecked) "1" else "0")
        val id = address?.id
        // A missing address or a null id means add; otherwise the id joins the same map and the
        // address is changed.
        if (id == null) {
            submit(BookApi.getInstance().addAddress(fields))
        } else {
            fields["id"] = id.toString()
            submit(BookApi.getInstance().changeAddress(fields))
        }
    }

    private fun submit(request: Observable<AddressResp>) {
        showLoading()
        request.subscribe(object : EmptySubscriber<AddressResp>() {
            override fun onSuccess(resp: AddressResp?) {
                // On success the loading indicator stays up through the refetch, and
                // reloadAddresses dismisses it.
                if (ResponseChecker.isSuccess(resp?.code)) {
                    reloadAddresses()
                } else {
                    dismissLoading()
                    ToastUtils.showError(resp?.message)
                }
            }

            override fun onFailure(msg: String?) {
                dismissLoading()
                ToastUtils.showError(msg)
            }
        })
    }

    private fun reloadAddresses() {
        BookApi.getInstance().myAddress.subscribe(object : EmptySubscriber<AddressListResp>() {
            override fun onSuccess(bean: AddressListResp) {
                AppPrefs.saveUserAddress(bean)
                EventBus.getDefault().post(RefreshAddressEvent())
            }

            // onFinish runs whether the refetch succeeds or fails, so the page closes after any
            // accepted change, even when the stored list was not refreshed.
            override fun onFinish(success: Boolean, bean: AddressListResp?, e: Throwable?) {
                dismissLoading()
                finish()
            }
        })
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
