package com.ixdatia.browser.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.ExchangeResp
import com.ixdatia.browser.bean.GoodsResp
import com.ixdatia.browser.bean.ReadRewardResp
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.SnatchResp
import com.ixdatia.browser.bean.support.RefreshCoinEvent
import com.ixdatia.browser.bean.support.SnatchJoinEvent
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.page.buy.BuyChaptersDialog
import com.ixdatia.browser.manager.PrefsManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.feedback.BookFeedbackDialog
import com.ixdatia.browser.page.feedback.FeedbackDialog
import com.ixdatia.browser.page.main.shujia.DialySignDialog
import com.ixdatia.browser.page.main.shujia.PraiseDialog
import com.ixdatia.browser.page.snatch.SnatchWinDialog
import com.ixdatia.browser.subscriber.EmptySubscriber
import org.greenrobot.eventbus.EventBus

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

    /**
     * The reader's download: BuyChaptersDialog titled 下载, from the chapter whose catalog id is chapterId; what it
     * buys goes into the cache (DownloadBookService).
     */
    fun showDownload(activity: Activity, bookId: Int, chapterId: Int) {
        val book = XsApp.getInstance().bookList.find { it.book_id == bookId } ?: Books.Book().apply { book_id = bookId }
        val catalogs = CacheManager.getInstance().getCatalogs(bookId) ?: emptyList()
        BuyChaptersDialog(activity, book, catalogs, catalogs.indexOfFirst { it._id == chapterId } + 1, false).show()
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

        /** Confirms giving coin Ku coins (plus the 10% fee the give screen states) to the user userId, then gives them. */
        fun showGiveConfirm(activity: Activity, userId: String, coin: String) {
            showConfirm(activity, "赠送酷币", "确认赠送${coin}酷币给ID:${userId}？", DialogInterface.OnClickListener { _, _ ->
                BookApi.getInstance().giveCoin(hashMapOf("uid" to userId, "coin" to coin)).subscribe(object : EmptySubscriber<BaseBean>() {
                    override fun onSuccess(resp: BaseBean?) {
                        if (ResponseChecker.isSuccess(resp?.code)) {
                            ToastUtils.show("赠送成功")
                            EventBus.getDefault().post(RefreshCoinEvent())
                        } else {
                            ToastUtils.showError(resp?.message)
                        }
                    }
                })
            })
        }

        /** Invites the user to the snatch (吃鸡) page, SnatchAct (named, as this file builds before the screens). */
        fun showSnatchDialog(activity: Activity) {
            AlertDialog.Builder(activity)
                .setMessage("吃鸡夺宝进行中，快去看看吧")
                .setPositiveButton("去看看") { _, _ -> activity.startActivity(Intent().setClassName(activity, "com.ixdatia.browser.page.snatch.SnatchAct")) }
                .setNegativeButton("取消", null)
                .show()
        }

        /** The feedback form over the feedback list, which reloads after a post. */
        fun showFeedbackDialog(activity: Activity) {
            FeedbackDialog(activity).show()
        }

        fun showSnatchWinDialog(activity: Activity, snatchBean: SnatchResp.SnatchBean) {
            SnatchWinDialog(activity, snatchBean).show()
        }

        /** Confirms spending cost Ku coins on num shares; the snatch page (showing goodsId) then joins. */
        fun showJoin(activity: Activity, goodsId: Int, num: Int, cost: Int) {
            showConfirm(activity, "参与吃鸡", "确认花费${cost}酷币参与${num}份？",
                DialogInterface.OnClickListener { _, _ -> EventBus.getDefault().post(SnatchJoinEvent()) })
        }

        /**
         * Confirms and exchanges goods for Ku coins, sent to the address addressId (-1: goods that
         * need no address); the balance shown then reloads.
         */
        fun showExchangeDialog(activity: Activity, goods: GoodsResp.GoodsInfo, addressId: Int = -1) {
            showConfirm(activity, "商品兑换", "确认花费${goods.coin}酷币兑换${goods.title}？", DialogInterface.OnClickListener { _, _ ->
                val fields = hashMapOf("id" to goods.id.toString())
                if (addressId != -1) fields["address_id"] = addressId.toString()
                BookApi.getInstance().exchange(fields).subscribe(object : EmptySubscriber<ExchangeResp>() {
                    override fun onSuccess(resp: ExchangeResp?) {
                        if (ResponseChecker.isSuccess(resp?.code)) {
                            ToastUtils.show("兑换成功")
                            EventBus.getDefault().post(RefreshCoinEvent())
                        } else {
                            ToastUtils.showError(resp?.message)
                        }
                    }
                })
            })
        }

        /** The book city's first-run guide; shown once. */
        fun showBookCityDialog(activity: Activity) {
            AlertDialog.Builder(activity)
                .setTitle("书城")
                .setMessage("精选、女生、男生频道，左右滑动切换")
                .setPositiveButton("我知道了", null)
                .setOnDismissListener { PrefsManager.bookCityGuideShowFinished() }
                .show()
        }

        /** Book vouchers are for signed-in users: the unsigned-in state offers the login page. */
        fun showBookVoucherDialog(activity: Activity, state: TicketLoginState) {
            if (state == TicketLoginState.unlogin) {
                showConfirm(activity, "书券", "登录后即可领取书券", DialogInterface.OnClickListener { _, _ -> LoginActivity.launch(activity) })
            }
        }
    }

    enum class TicketLoginState { unlogin }
}
