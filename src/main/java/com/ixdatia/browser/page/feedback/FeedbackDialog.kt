/*
 * Collects feedback text and an optional contact entry in a dialog and posts them to BookApi
 * together with the novel and chapter ids it was built with. onCreate wires the close button, the
 * submit button and a text watcher on the content field. The watcher greys out and disables submit
 * while the content is empty. submit() sends the form as a string map, closes the dialog at once,
 * and shows the server's answer later in a toast. If the host is FeedbackListActivity, that list
 * is reloaded afterwards.
 */
package com.ixdatia.browser.page.feedback

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Window
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import kotlinx.android.synthetic.main.dialog_feedback.*

class FeedbackDialog(val mActivity: Activity, private val novels_id: Int = 0, private val chapters_id: Int = 0) :
    Dialog(mActivity) {

  override fun onCreate(savedInstanceState: Bundle?) {
    // The no-title feature has to be requested before any content is added, so it comes ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    // The transparent window background leaves only the dialog layout's own drawing visible.
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_feedback)
    mSubmitView.setOnClickListener { submit() }
    mCloseBtn.setOnClickListener {
      val _inputManager = mActivity.getSystemService("input_method") as InputMethodManager
      // The soft keyboard is hidden before dismissing the dialog.
      _inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 2)
      dismiss()
    }
    // Submit only changes state when the text changes, so until the first edit it stays as the
    // layout and setOnClickListener left it.
    feedback_cotent.addTextChangedListener(textWatcher)
  }

  private fun submit() {
    feedback_cotent.isClickable = false
    val content = feedback_cotent.text.toString()
    val contact = feedback_phone.text.toString()
    // setOnClickListener makes the submit view clickable, so an untouched empty form can still
    // reach here; this check stops it with a toast.
    if (TextUtils.isEmpty(content)) {
      ToastUtils.showShort("反馈内容不能为空")
      return
    }
    val map = hashMapOf<String, String>()
    map["content"] = content
    map["contact"] = contact
    // With the constructor defaults, both ids are sent as "0".
    map["novels_id"] = novels_id.toString()
    map["chapters_id"] = chapters_id.toString()
    BookApi.getInstance().feedback(map).subscribe(object : EmptySubscriber<BaseBean>() {
      override fun onSuccess(resp: BaseBean?) {
        super.onSuccess(resp)
        feedback_cotent.isClickable = true
        if (ResponseChecker.isSuccess(resp?.code)) {
          ToastUtils.showShort("提交成功")
        } else {
          ToastUtils.showShort(resp?.message)
        }
        // The list reload runs after any successful response, even one whose code is not a
        // success, but only when the dialog was opened from FeedbackListActivity.
        if (mActivity is FeedbackListActivity) {
          (mActivity as FeedbackListActivity).getRecordList(true, true)
        }
      }
    })
    // The keyboard is hidden and the dialog dismissed right after subscribing, without waiting for
    // the response.
    KeyboardUtils.hideSoftInput(feedback_cotent)
    dismiss()
  }

  private val textWatcher = object : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
    }

    override fun beforeTextChanged(
        charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    // Empty content gives a grey, non-clickable button; any text gives a blue, clickable one.
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
      if (TextUtils.isEmpty(charSequence)) {
        mSubmitView.setBackgroundResource(R.drawable.shap_grey_status_5)
        mSubmitView.setTextColor(mActivity.resources.getColor(R.color._666666))
        mSubmitView.isClickable = false
      } else {
        mSubmitView.setBackgroundResource(R.drawable.shap_blue_status_5)
        mSubmitView.setTextColor(mActivity.resources.getColor(R.color.white))
        mSubmitView.isClickable = true
      }
    }
  }
}
