/*
 * Builds the account screen, which shows coin and ticket balances, a clickable ticket-validity
 * link, a recharge button and three record tabs in a ViewPager. The companion's invoke launches
 * it, and finish plays the matching exit animation. configViews wires the views once. initDatas
 * fetches the account from BookApi and fills the balances, and it runs again whenever an
 * AccChangeEvent is delivered. The ticket balance is kept in mTickets so the validity span can
 * hand it to TicketActivity.
 */
package com.ixdatia.browser.page.myaccount

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.AccountResp
import com.ixdatia.browser.bean.support.AccChangeEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.page.myaccount.recharge.RechargeActivity
import com.ixdatia.browser.page.ticket.TicketActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber

import kotlinx.android.synthetic.main.activity_account.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountActivity  : BaseActivity() {
    companion object S{
        /**
         * Lets callers write AccountActivity(activity), and a null activity starts nothing. The
         * transition is applied on the calling activity right after startActivity, so the new
         * screen enters with in_from_right while the caller holds with stay_300.
         */
        operator fun invoke(context: Activity?) {
            context?.let {
                val intent = Intent(context, AccountActivity::class.java)
                it.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
            }

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun getPageName(): String {
        return "账户页面"
    }

    override fun configViews() {
        viewTitleTop.let {
            it.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
                override fun onLeftClick() {
                   finish()
                }
            })
        }

        mRechargeTv.let {
            it.setOnClickListener( object :View.OnClickListener{
                override fun onClick(it: View) {
                    RechargeActivity(this@AccountActivity)
                }
            })
        }

        val  spannableString =  SpannableString("书券|有效期>")
        val clickableSpan = MyClickableSpan("")

        val colorSpan =  ForegroundColorSpan(Color.parseColor("#E6833D"))
        // Index 3 skips the three characters "书券|", so the colour and click spans cover only
        // "有效期>" through the end of the string.
        spannableString.setSpan(colorSpan,3,
            spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan,3,
            spannableString.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpan receives no touches. The highlight reuses
        // the span's RGB with alpha 0x36.
        mTicketsValidityTv.movementMethod = LinkMovementMethod.getInstance()
        mTicketsValidityTv.highlightColor = Color.parseColor("#36E6833D")
        mTicketsValidityTv?.text = spannableString



        val labs : MutableList<String> = mutableListOf()
        labs.add("充值记录")
        labs.add("购买记录")
        labs.add("交易记录")
        viewPager.adapter = AccountPageAdapter(supportFragmentManager,labs)
        // Index 1 opens on the second of the three labels rather than the first.
        viewPager.currentItem = 1
        mTabLayout.setupWithViewPager(viewPager)
    }

    inner class MyClickableSpan(private val url:String):ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 去除下划线
        }

        override fun onClick(widget: View) {
            // Passes the latest mTickets, which stays "0" until initDatas succeeds.
            TicketActivity(this@AccountActivity,mTickets)
        }
    }


    var mTickets: String? = "0"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doAccChange(event: AccChangeEvent){
        initDatas()
    }

    override fun initDatas() {
        // Only onSuccess acts. A failed call, or a response without rows, leaves the balances and
        // mTickets at their previous values.
        BookApi.getInstance().acc.subscribe(object : SimpleEasySubscriber<AccountResp>() {
            override fun onFinish(suc: Boolean, result: AccountResp?, throwable: Throwable?) {

            }
            override fun onFail(reason: String?) {

            }
            override fun onSuccess(t: AccountResp?) {
                t?.let {
                    val dataAcc: AccountResp.Account? = it.rows
                    dataAcc?.let {
                        mCionNumTv.let {
                            it.text = dataAcc.bookcoins
                        }
                        mBookTokenNumTv.let {
                            it.text = dataAcc.booktickets
                        }
                        // Stored so the validity span can pass the ticket count on.
                        mTickets = dataAcc.booktickets
                    }
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the exit uses stay_300 for the screen below and out_to_right
        // for this one. This also covers the title bar's left action.
        overridePendingTransition(R.anim.stay_300,R.anim.out_to_right)
    }
}
