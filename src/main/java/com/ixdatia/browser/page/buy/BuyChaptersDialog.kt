/*
 * Bottom-sheet dialog that lets the user buy a run of chapters of a book and then start its
 * download. When it is created, it fetches the account balance, shows coins and tickets, stores
 * them, and clicks the 10-chapter option itself so a cost is shown right away. Each option click
 * sets startChapterId, selectedCount and a cost, and updateText checks that cost against the
 * stored balance to set canBuy. The confirm button uses this shared state: it either sends the
 * user to recharge or calls buySomeChapter. Until the balance call succeeds, the balances stay 0
 * and canBuy stays true.
 */
package com.ixdatia.browser.page.buy

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AccountResp
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.bean.BuySomeChapterResp
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.service.DownloadBookService
import com.ixdatia.browser.utils.ToastUtils

/**
 * 购买章节的对话框。
 */
class BuyChaptersDialog(
    var mContext: Activity, // 用于打开充值系统
    var book: Books.Book?,
    var catalogs: List<BookCatalogs.BookCatalog>,
    var chapterId: Int, // 开始章节id
    var useBuyName: Boolean // 使用购买Title
) : Dialog(mContext), OnClickListener {

    /**
     * Called each time the user is sent to recharge, either because canBuy is false at confirm or
     * because the server returns 212.
     */
    var onNeedPayListener: (() -> Unit)? = null

    /**
     * Filled only by the account call; updateText compares the cost against the sum of both
     * balances.
     */
    var bookCoins = 0
    var bookTickets = 0
    /**
     * Starts true, so a confirm before any option is computed calls the buy API with
     * startChapterId and selectedCount still 0.
     */
    var canBuy = true
    var startChapterId = 0
    var selectedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView adds content, which is why it
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_chapters)

        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.mBuy10Chapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuy40Chapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuy100Chapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuy300Chapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuyAllFreeChapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuyAllChapters).setOnClickListener(this)
        findViewById<TextView>(R.id.mBuyChaptersBtn).setOnClickListener(this)
        if (useBuyName) {
            findViewById<TextView>(R.id.mBuyChaptersTitle).gravity = Gravity.CENTER
            findViewById<TextView>(R.id.mBuyChaptersTitle).text = "批量购买"
        } else {
            findViewById<TextView>(R.id.mBuyChaptersTitle).gravity = Gravity.LEFT
            findViewById<TextView>(R.id.mBuyChaptersTitle).text = "下载"
        }

        BookApi.getInstance().acc.subscribe(object : SimpleEasySubscriber<AccountResp>() {
            override fun onSuccess(t: AccountResp?) {
                super.onSuccess(t)
                findViewById<TextView>(R.id.mMyCoins).text = (t?.rows?.bookcoins ?: 0).toString()
                findViewById<TextView>(R.id.mMyTickets).text = (t?.rows?.booktickets ?: 0).toString()

                try {
                    // The conversions and the preselection share one try that swallows exceptions,
                    // so a failure skips the remaining steps and leaves the earlier values in
                    // place.
                    bookCoins = t?.rows?.bookcoins?.toInt() ?: 0
                    bookTickets = t?.rows?.booktickets?.toInt() ?: 0
                    // Runs onClick for the 10-chapter option so the dialog opens with a cost
                    // computed against the fresh balance.
                    findViewById<TextView>(R.id.mBuy10Chapters).performClick()
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.mBuy10Chapters)) {
            selectChapters(findViewById(R.id.mBuy10Chapters))
            var coins = 0
            var realBuy = 0

            startChapterId = chapterId
            // Chapter ids are 1-based and catalogs is 0-based. For example, chapterId 5 with 12
            // catalogs scans indexes 4 to 11, which is only 8 entries.
            var i = chapterId - 1   // 因为从0开始
            while (i < (chapterId - 1 + 10) && i < catalogs.size) {
                // Only entries with isvip 1 count as paid chapters and add their paymoney. If 3 of
                // the 8 cost 20 each, realBuy is 3 and coins is 60.
                if (catalogs[i]?.isvip == 1) {
                    coins += catalogs[i].paymoney!!
                    realBuy++
                }
                i++
            }
            // selectedCount keeps the option's nominal size even when fewer chapters remain after
            // chapterId.
            selectedCount = 10
            updateText(realBuy, coins)
        } else if (v == findViewById<TextView>(R.id.mBuy40Chapters)) {
            selectChapters(findViewById(R.id.mBuy40Chapters))
            var coins = 0
            var realBuy = 0

            startChapterId = chapterId
            var i = chapterId - 1   // 因为从0开始
            while (i < (chapterId - 1 + 40) && i < catalogs.size) {
                if (catalogs[i]?.isvip == 1) {
                    coins += catalogs[i].paymoney!!
                    realBuy++
                }
                i++
            }
            selectedCount = 40
            updateText(realBuy, coins)
        } else if (v == findViewById<TextView>(R.id.mBuy100Chapters)) {
            selectChapters(findViewById(R.id.mBuy100Chapters))
            var coins = 0
            var realBuy = 0

            startChapterId = chapterId
            var i = chapterId - 1   // 因为从0开始
            while (i < (chapterId - 1 + 100) && i < catalogs.size) {
                if (catalogs[i]?.isvip == 1) {
                    coins += catalogs[i].paymoney!!
                    realBuy++
                }
                i++
            }
            selectedCount = 100
            updateText(realBuy, coins)
        } else if (v == findViewById<TextView>(R.id.mBuy300Chapters)) {
            selectChapters(findViewById(R.id.mBuy300Chapters))
            var coins = 0
            var realBuy = 0

            startChapterId = chapterId
            var i = chapterId - 1   // 因为从0开始
            while (i < (chapterId - 1 + 300) && i < catalogs.size) {
                if (catalogs[i]?.isvip == 1) {
                    coins += catalogs[i].paymoney!!
                    realBuy++
                }
                i++
            }
            selectedCount = 300
            updateText(realBuy, coins)
        } else if (v == findViewById<TextView>(R.id.mBuyAllFreeChapters)) {
            var coins = 0
            var realBuy = 0

            // This option ignores chapterId and always starts at chapter 1.
            startChapterId = 1
            selectChapters(findViewById(R.id.mBuyAllFreeChapters))
            // 只统计开头连续的免费章节
            for (catalog in catalogs) {
                // Counts only the leading run of isvip 0 entries. For isvip 0,0,1,0 it stops at
                // the third entry, so realBuy and selectedCount are 2.
                if (catalog?.isvip == 0) {
                    realBuy++
                } else {
                    break
                }
            }

            selectedCount = realBuy
            // 0 is passed as the paid count, and the cost stays 0, so canBuy becomes true.
            updateText(0, coins)
        } else if (v == findViewById<TextView>(R.id.mBuyAllChapters)) {
            var coins = 0
            var realBuy = 0

            startChapterId = chapterId
            selectChapters(findViewById(R.id.mBuyAllChapters))
            // Scans from chapterId to the end of catalogs. coins sums only paid chapters, but
            // realBuy counts every chapter in that tail.
            var i = chapterId - 1
            while (i < catalogs.size) {
                if (catalogs[i]?.isvip == 1) {
                    coins += catalogs[i]?.paymoney!!
                }
                realBuy++
                i++
            }

            // Set to the full catalog size, not the tail length. With chapterId 5 and 12 catalogs,
            // realBuy is 8 and selectedCount is 12.
            selectedCount = catalogs.size
            updateText(realBuy, coins)
        } else if (v == findViewById<TextView>(R.id.mBuyChaptersBtn)) {
            // No request is sent when the local check fails. The user gets a toast, the recharge
            // page opens for this book, and the listener is notified.
            if (!canBuy) {
                ToastUtils.showSingleToast("余额不足，请充值")
                RechargeActivity.invokeBook(mContext, book?.book_id)
                onNeedPayListener?.invoke()
                return
            }

            // call buy api.
            BookApi.getInstance()
                .buySomeChapter(book?.book_id, startChapterId, selectedCount)
                .subscribe(object : SimpleEasySubscriber<BuySomeChapterResp?>() {
                    override fun onSuccess(t: BuySomeChapterResp?) {
                        // Success needs code 200 and a non-empty download link. A null book skips
                        // the download without any message.
                        if (t != null && t.code == 200 && !TextUtils.isEmpty(t.rows?.download)) {
                            book?.let {
                                DownloadBookService.invoke(context, it, t.rows?.download)
                            }
                        } else if (t?.code == 212) {
                            ToastUtils.showSingleToast("余额不足，请充值")
                            RechargeActivity.invokeBook(mContext, book?.book_id)
                            onNeedPayListener?.invoke()
                        } else if (t?.code == 213) {
                            ToastUtils.showSingleToast("限免书籍,无需购买")
                        } else {
                            ToastUtils.showSingleToast("购买失败")
                        }
                    }

                    override fun onFail(reason: String?) {
                        ToastUtils.showSingleToast("购买失败")
                    }

                    override fun onFinish(
                        suc: Boolean,
                        result: BuySomeChapterResp?,
                        throwable: Throwable?
                    ) {
                        // The dialog is dismissed here whatever the outcome, so the user has to
                        // reopen it to try again.
                        super.onFinish(suc, result, throwable)
                        dismiss()
                    }
                })
        }
    }

    /**
     * Updates the labels and decides canBuy with a strict comparison. A cost equal to the balance
     * can be bought: a cost of 60 against 40 coins plus 20 tickets gives canBuy true.
     */
    private fun updateText(realBuy: Int, coins: Int) {
        findViewById<TextView>(R.id.mNeedBuyCount).text = "付费章节：" + realBuy + "章"
        findViewById<TextView>(R.id.mNeedCions).text = "应付总额：" + coins + "书币"

        if (coins > (bookCoins + bookTickets)) {
            canBuy = false
            findViewById<TextView>(R.id.mBuyChaptersBtn).text = "余额不足，请充值"
        } else {
            canBuy = true
            findViewById<TextView>(R.id.mBuyChaptersBtn).text = "确认购买"
        }
    }

    /**
     * Keeps a single option selected by clearing all six option views before selecting v. A null v
     * leaves none selected.
     */
    private fun selectChapters(v: View?) {
        findViewById<TextView>(R.id.mBuy10Chapters).isSelected = false
        findViewById<TextView>(R.id.mBuy40Chapters).isSelected = false
        findViewById<TextView>(R.id.mBuy100Chapters).isSelected = false
        findViewById<TextView>(R.id.mBuy300Chapters).isSelected = false
        findViewById<TextView>(R.id.mBuyAllFreeChapters).isSelected = false
        findViewById<TextView>(R.id.mBuyAllChapters).isSelected = false
        v?.isSelected = true
    }
}
