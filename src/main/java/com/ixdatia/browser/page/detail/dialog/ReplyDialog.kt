/*
 * Collects a reply in a full-width bottom dialog and sends it with bookId, cid and uid through
 * replyComment. onCreate sets a hint naming nickName when there is one, and it watches the text to
 * recolour the send button. show opens the keyboard and the dismiss override hides it. Send
 * rejects empty text and text over 140 characters, then shows the loading dialog. On success it
 * posts a refresh event for bookId and closes.
 */
package com.ixdatia.browser.page.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.Base
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils

/**
 * cid, uid and nickName default to null; cid and uid go to replyComment unchanged.
 */
class ReplyDialog(var bookId: Int, var cid: Int? = null, var uid: Int? = null, var nickName: String? = null, context: Context) : Dialog(context), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        this.window.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.view_reply_comment)
        // TextUtils.isEmpty treats null and "" alike, so either gives the plain hint.
        if (!TextUtils.isEmpty(nickName)) {
            findViewById<EditText>(R.id.mWriteCommentContentEt).setHint("回复 《$nickName》 ：")
        } else {
            findViewById<EditText>(R.id.mWriteCommentContentEt).setHint("回复：")
        }

        findViewById<EditText>(R.id.mWriteCommentContentEt).addTextChangedListener(object : TextWatcher {
            // Grey (common_h3) when the field is empty, colorPrimary otherwise. This runs only on
            // edits, so the colour before the first edit comes from the layout. A null s gives
            // null content, null == 0 is false, and the button turns primary.
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString()
                if (content?.length == 0) {
                    findViewById<TextView>(R.id.mWriteCommentSendTv).setTextColor(ResourcesCompat.getColor(context.resources, R.color.common_h3, context.theme))
                } else {
                    findViewById<TextView>(R.id.mWriteCommentSendTv).setTextColor(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, context.theme))
                }
            }

            // Required by TextWatcher; only afterTextChanged does work.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextView>(R.id.mWriteCommentCancelTv).setOnClickListener(this)
        findViewById<TextView>(R.id.mWriteCommentSendTv).setOnClickListener(this)

    }

    override fun show() {
        super.show()
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Deferred until the EditText is attached, so showSoftInput can open the keyboard on it.
        findViewById<EditText>(R.id.mWriteCommentContentEt).post(object : Runnable {
            override fun run() {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(findViewById<EditText>(R.id.mWriteCommentContentEt), InputMethodManager.SHOW_IMPLICIT)
            }
        })

    }

    override fun onClick(v: View?) {
        when (v) {
        //   -------- 取消 --------
            findViewById<TextView>(R.id.mWriteCommentCancelTv) -> {
                dismiss()
            }
        //   --------确定--------
            findViewById<TextView>(R.id.mWriteCommentSendTv) -> {
                val content = findViewById<EditText>(R.id.mWriteCommentContentEt).text.toString()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showSingleToast("评论不能为空")
                    return
                }
                // Counts UTF-16 units, so 140 Chinese characters pass and 141 are rejected.
                if (content.length > 140) {
                    ToastUtils.showSingleToast("评论不能超过140个字符")
                    return
                }
                (context as? BaseActivity)?.showLoadingDialog()
                BookApi.getInstance().replyComment(bookId,
                        cid,
                        uid,
                        content)
                        .subscribe(object : SimpleEasySubscriber<Base>() {
                            override fun onSuccess(t: Base?) {
                                super.onSuccess(t)
                                ToastUtils.showSingleToast("发送成功")
                                // The event is keyed by bookId, not by the replied-to cid.
                                EventManager.postRefreshCommentEvent(bookId)
                                dismiss()
                            }

                            // On failure the dialog and its text stay, so the reply can be sent
                            // again.
                            override fun onFail(reason: String?) {
                                super.onFail(reason)
                                ToastUtils.showSingleToast("发送失败")
                            }

                            override fun onFinish(suc: Boolean, result: Base?, throwable: Throwable?) {
                                super.onFinish(suc, result, throwable)
                                (context as? BaseActivity)?.dismissLoadingDialog()
                            }
                        })

            }
        }
    }


    override fun dismiss() {
        // Hides the keyboard with the EditText's window token before super.dismiss() removes the
        // window.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.mWriteCommentContentEt).windowToken, 0)
        super.dismiss()
    }
}
