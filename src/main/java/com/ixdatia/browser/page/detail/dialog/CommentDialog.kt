/*
 * Collects a comment in a bottom dialog and sends it through BookApi. onCreate builds the view and
 * preselects five stars. show stretches the window to full width and opens the keyboard. onClick
 * checks the text and picks one of three calls from isBook. mScore is written only by setScore and
 * read only by the postComment branch; every close runs through the dismiss override, which hides
 * the keyboard first.
 */
package com.ixdatia.browser.page.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ToastUtils
import rx.Observable

/**
 * Bottom-anchored dialog for writing a new comment with a 0–5 star score, sent through
 * postComment. With isBook given, bookId is an original book (true) or a topic (false) id and the
 * text goes to that one's comment list instead (no score).
 */
class CommentDialog(var bookId: Int, activity: Context, var isBook: Boolean? = null) : Dialog(activity), View.OnClickListener {
    /**
     * Current star count, kept in 0..5 by setScore and sent only when isBook is null.
     */
    private var mScore = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature must be requested before setContentView adds content, and the
        // transparent background leaves the layout's own shape visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        this.window.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.view_write_comment)
        // Must follow setContentView because it looks up the star views; a new dialog starts at
        // score 5 with all stars lit.
        setScore(5)

        findViewById<TextView>(R.id.mWriteCommentCancelTv).setOnClickListener(this)
        findViewById<TextView>(R.id.mWriteCommentSendTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mWriteCommentStar1Iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mWriteCommentStar2Iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mWriteCommentStar3Iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mWriteCommentStar4Iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mWriteCommentStar5Iv).setOnClickListener(this)
    }

    override fun show() {
        super.show()
        // Set after super.show(), once the window exists, so the dialog spans the full width and
        // wraps its content height.
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Posting delays the request until the EditText is attached, so the soft keyboard can open
        // on it.
        findViewById<EditText>(R.id.mWriteCommentContentEt).post(object : Runnable {
            override fun run() {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(findViewById<EditText>(R.id.mWriteCommentContentEt), InputMethodManager.SHOW_IMPLICIT)
            }
        })

    }

    override fun onClick(v: View?) {
        // Each branch compares v with a freshly looked-up view; View equality is identity, so only
        // the clicked widget matches.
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
                // String.length counts UTF-16 units: 140 Chinese characters pass, 141 are
                // rejected, and a character outside the BMP counts as two.
                if (content.length > 140) {
                    ToastUtils.showSingleToast("评论不能超过140个字符")
                    return
                }
                (context as? BaseActivity)?.showLoadingDialog()
                // Example: isBook = false sends bookId and content to topicComment and drops
                // mScore; only the null case posts the score.
                val request: Observable<out Any> = when (isBook) {
                    null -> BookApi.getInstance().postComment(bookId,
                        mScore,
                        content)
                    true -> BookApi.getInstance().bookComment(bookId, content)
                    false -> BookApi.getInstance().topicComment(bookId, content)
                }
                (request as Observable<Any>)
                        .subscribe(object : SimpleEasySubscriber<Any>() {
                            override fun onSuccess(t: Any?) {
                                super.onSuccess(t)
                                ToastUtils.showSingleToast("发送成功")
                                EventManager.postRefreshCommentEvent(bookId)
                                dismiss()
                            }

                            // The dialog stays open with its text, so send can be pressed again.
                            override fun onFail(reason: String?) {
                                super.onFail(reason)
                                ToastUtils.showSingleToast("发送失败")
                            }

                            override fun onFinish(suc: Boolean, result: Any?, throwable: Throwable?) {
                                super.onFinish(suc, result, throwable)
                                (context as? BaseActivity)?.dismissLoadingDialog()
                            }
                        })

            }

        //   -------- 设置分数 --------
            findViewById<ImageView>(R.id.mWriteCommentStar1Iv) -> {
                setScore(1)
            }
            findViewById<ImageView>(R.id.mWriteCommentStar2Iv) -> {
                setScore(2)
            }    findViewById<ImageView>(R.id.mWriteCommentStar3Iv) -> {
                setScore(3)
            }
            findViewById<ImageView>(R.id.mWriteCommentStar4Iv) -> {
                setScore(4)
            }
            findViewById<ImageView>(R.id.mWriteCommentStar5Iv) -> {
                setScore(5)
            }
        }
    }

    private fun setScore(score: Int) {
        // Clamps out-of-range input: setScore(7) stores 5 and setScore(-2) stores 0.
        mScore = if (score < 0) {
            0
        } else if (score > 5) {
            5
        } else {
            score
        }


        // Star n is lit when mScore > n - 1; for mScore = 3, stars 1–3 use positive_star and stars
        // 4–5 use negative_star.
        findViewById<ImageView>(R.id.mWriteCommentStar1Iv).setImageResource(if (mScore > 0) {
            R.drawable.positive_star
        } else {
            R.drawable.negative_star
        })

        findViewById<ImageView>(R.id.mWriteCommentStar2Iv).setImageResource(if (mScore > 1) {
            R.drawable.positive_star
        } else {
            R.drawable.negative_star
        })

        findViewById<ImageView>(R.id.mWriteCommentStar3Iv).setImageResource(if (mScore > 2) {
            R.drawable.positive_star
        } else {
            R.drawable.negative_star
        })

        findViewById<ImageView>(R.id.mWriteCommentStar4Iv).setImageResource(if (mScore > 3) {
            R.drawable.positive_star
        } else {
            R.drawable.negative_star
        })

        findViewById<ImageView>(R.id.mWriteCommentStar5Iv).setImageResource(if (mScore > 4) {
            R.drawable.positive_star
        } else {
            R.drawable.negative_star
        })
    }


    override fun dismiss() {
        // Uses the EditText's window token before super.dismiss() removes the window; cancel and a
        // successful send both pass through here.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(findViewById<EditText>(R.id.mWriteCommentContentEt).windowToken, 0)
        super.dismiss()
    }
}
