package com.ixdatia.browser.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.service.DownloadBookService
import com.ixdatia.browser.bean.ReadRewardResp
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.page.feedback.BookFeedbackDialog
import com.ixdatia.browser.page.main.shujia.DialySignDialog
import com.ixdatia.browser.page.main.shujia.PraiseDialog
import com.ixdatia.browser.page.snatch.SnatchWinDialog

/**
 * Opens the app's dialogs from the screens that ask for them.
 */
class DialogUtils {

    /** The rate-the-app prompt, sent to the store that installed the app (else any store). */
    fun showPraise(activity: Activity) {
        val pm = activity.packageManager
        val store = pm.getInstallerPackageName(activity.packageName)
            ?: pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")), 0)
                .firstOrNull()?.activityInfo?.packageName
            ?: ""
        PraiseDialog(activity, store).show()
    }

    /** The chapter error report; the map carries novels_id, source_id, chapters_id and path. */
    fun showReport(activity: Activity, bookMap: HashMap<String, String>) {
        BookFeedbackDialog(activity, bookMap).show()
    }

    /** The reader's download: the book's chapters not cached yet go into the cache (DownloadBookService). */
    fun showDownload(activity: Activity, bookId: Int, chapterId: Int) {
        val book = XsApp.getInstance().bookList.find { it.book_id == bookId } ?: Books.Book().apply { book_id = bookId }
        DownloadBookService.invoke(activity, book, null)
        ToastUtils.showShort("开始下载")
    }

    companion object {
        @JvmField
        val instance = DialogUtils()

        @JvmStatic
        fun getInstance() = instance

        fun showConfirm(activity: Activity, title: String, message: String, onConfirm: DialogInterface.OnClickListener) {
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", null)
                .show()
        }

        /** The sign-in result (signBean) or the login reward (loginBean). */
        fun showRewardDialog(activity: Activity, signBean: SignResp.SignBean?, loginBean: ReadRewardResp.ReadRewardBean?) {
            DialySignDialog(activity, signBean, loginBean).show()
        }

        fun showSnatchWinDialog(activity: Activity, snatchBean: SnatchResp.SnatchBean) {
            SnatchWinDialog(activity, snatchBean).show()
        }
    }
}
