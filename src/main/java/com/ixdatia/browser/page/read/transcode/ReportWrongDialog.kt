/*
 * Lets the reader report a broken chapter or switch to a website picked from a three-column grid.
 * A pick in the adapter is passed through onChangeWebsite and then closes the dialog. The feedback
 * button sends a chapter-error report at most once per 30 seconds, using a timestamp kept in
 * AppPrefs. A successful send is confirmed with an alert shown on the activity.
 */
package com.ixdatia.browser.page.read.transcode

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.Window
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.FeedBack
import com.ixdatia.browser.bean.Xpath
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_report_wrong.*
import okhttp3.ResponseBody

/**
 * 报错Dialog
 */
class ReportWrongDialog(
        var context: BaseActivity, var bookId: Int, var chapter: Int, var chapterName: String) : Dialog(context), View.OnClickListener {

    var mReportWrongAdapter: ReportWrongAdapter? = null
    /**
     * Set by the caller to receive the Xpath picked in the grid; when it is null, a pick only
     * closes the dialog.
     */
    var onChangeWebsite: ((xpath: Xpath?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_report_wrong)
        mWebsiteRv.layoutManager = GridLayoutManager(context, 3)
        mReportWrongAdapter = ReportWrongAdapter(context).apply {
            // Inside apply, the bare name would mean the adapter's own property, so the dialog's
            // callback is reached through this@ReportWrongDialog.
            onChangeWebsite = {
                this@ReportWrongDialog.onChangeWebsite?.invoke(it)
                dismiss()
            }
        }
        mWebsiteRv.adapter = mReportWrongAdapter
        mFeedbackTv.setOnClickListener(this)
        mCancelTv.setOnClickListener(this)
        // The loading placeholder is visible as soon as the dialog is created.
        mNoDataTv.text = "加载中..."
        mNoDataTv.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v) {
            mFeedbackTv -> {
                // Time is in seconds, matching the stored value. Example: a last report at 1000
                // and now 1020 gives 20, under 30, so only a toast shows; at 1030 the report goes
                // through.
                val nowTime = System.currentTimeMillis() / 1000
                if (nowTime - AppPrefs.getLastReportWrongChapterTime() < 30) {
                    ToastUtils.showToast("操作太频繁，请稍等再试")
                    return
                } else {
                    // The time is saved before the request, so a failed submission still starts
                    // the 30-second wait.
                    AppPrefs.setLastReportWrongChapterTime(nowTime)
                    val feedback = FeedBack(FeedBack.FeedBackInnter(bookId, 4, "无",
                            "章节报错", XsApp.getInstance().versionName, UserManager.getUserAlias(), 1,
                            XsApp.getInstance().channel, chapter))
                    BookApi.getInstance().submitFeedback(feedback).subscribe(object : EmptySubscriber<ResponseBody?>() {
                        override fun onSuccess(t: ResponseBody?) {
                            // The alert is built on the activity rather than on this dialog, so it
                            // can be shown after the dialog has been dismissed.
                            AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("错误提交成功，请在10" +
                                            "分钟后点击右上角刷新获取正确章节，如果没有处理，请" +
                                            "点击右上角问题反馈，我们会第一时间处理。")
                                    .setPositiveButton("确定", null)
                                    .create().show()
                            dismiss()
                        }
                    })
                }
                // This runs right after subscribing, so the dialog closes without waiting for the
                // response.
                dismiss()
            }
            mCancelTv -> {
                dismiss()
            }
            else -> {

            }
        }
    }
}
