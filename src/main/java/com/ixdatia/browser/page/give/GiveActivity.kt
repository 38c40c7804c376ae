/*
 * Lets a user give coins to another user by ID. The factory sends users who are not
 * phone-logged-in to LoginActivity; everyone else gets this page, with the given coin text in the
 * "coin" extra, which configViews displays. The screen also shows live fee text for the amount
 * field and has clear buttons for both fields, and the confirm button checks both fields before
 * handing them to a confirm dialog from DialogUtils.
 */
package com.ixdatia.browser.page.give

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.utils.DialogUtils

class GiveActivity : BaseActivity() {

    companion object Factory {
        fun invoke(context: Activity, coin: String) {
            // When isPhone is false the user lands on the login page instead, and the coin value
            // is not passed on to it.
            if (!UserManager.isPhone()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            } else {
                val intent = Intent(context, GiveActivity::class.java)
                intent.putExtra("coin", coin)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_give
    }

    override fun getPageName(): String {
        return "赠送酷币页面"
    }

    override fun configViews() {
        var mCoinTv = findViewById<TextView>(R.id.mCoinTv)
        // Displays the launch text as it is, and shows nothing if the page was started without the
        // extra.
        mCoinTv.text = intent.getStringExtra("coin")

        findViewById<TitleView>(R.id.title_bar).setOnClickLeftListener(object : TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                // Hides the soft keyboard before finishing, so it is not left open after this page
                // closes.
                KeyboardUtils.hideSoftInput(this@GiveActivity)
                finish()
            }

        })

        findViewById<Button>(R.id.mSureBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                giveCoin()
            }
        })

        findViewById<ImageView>(R.id.mCloseID).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.mIDEt).setText("")
            }
        })

        findViewById<ImageView>(R.id.mCloseCoin).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.mCoinEt).setText("")
            }
        })

        findViewById<EditText>(R.id.mCoinEt).addTextChangedListener(object : TextWatcher {
            // The 10% fee is shown as the entered amount without its last digit
            override fun afterTextChanged(s: Editable) {
                // For example, "1234" shows 123 and "50" shows 5. An empty field or a single digit
                // shows 0, because nothing is left once the last digit is dropped. Clearing the
                // field with mCloseCoin also lands here.
                if (s.length > 1) {
                    findViewById<TextView>(R.id.mPoundageTv).setText("额外扣除" + s.subSequence(0, s.length - 1).toString() + "酷币（手续费10%）");
                } else {
                    findViewById<TextView>(R.id.mPoundageTv).setText("额外扣除0酷币（手续费10%）");
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initDatas() {
    }

    /**
     * Rejects an empty user ID first and then an empty amount, each with a toast and no dialog.
     * Only emptiness is checked here, so both values go to the dialog as raw text, and the
     * keyboard is hidden after the dialog is shown.
     */
    private fun giveCoin() {
        var mID = findViewById<EditText>(R.id.mIDEt).text.toString()
        var mCoin = findViewById<EditText>(R.id.mCoinEt).text.toString()
        if (TextUtils.isEmpty(mID)) {
            ToastUtils.showShort("用户ID不能为空")
            return
        }
        if (TextUtils.isEmpty(mCoin)) {
            ToastUtils.showShort("酷币数量不能为空")
            return
        }
        DialogUtils.showGiveConfirm(this, mID, mCoin)
        KeyboardUtils.hideSoftInput(this)
    }
}
