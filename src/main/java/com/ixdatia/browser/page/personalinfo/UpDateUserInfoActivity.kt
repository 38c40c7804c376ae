/*
 * Lets the user edit one text value, a nickname or a signature, and hands it back to the caller as
 * an activity result. The companion invoke starts the screen for a result, using the type as both
 * the request code and the "type" extra, and seeds the field from the "content" extra. configViews
 * sets the title and the character limit from the type. A TextWatcher keeps a remaining-count
 * label current and cuts input that goes past the limit. Both title buttons hide the keyboard
 * before closing, and finish plays the exit animation.
 */
package com.ixdatia.browser.page.personalinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_up_date_user_info.*

/**
 * 个人信息修改页面
 */
class UpDateUserInfoActivity : BaseActivity() {
    // Holds the "type" extra; it picks the title and limit and is sent back as the result code.
    private var type = 0
    // Text as it was just before the latest edit, set in beforeTextChanged and read in
    // afterTextChanged.
    private var temp: CharSequence? = null
    private var editStart: Int = 0
    private var editEnd: Int = 0
    // Character limit for the field: 20 unless configViews raises it to 50.
    private var charMaxNum = 20

    override fun getPageName(): String = "修改个人信息"

    override fun getLayoutId(): Int {
        return R.layout.activity_up_date_user_info
    }

    override fun configViews() {
        type = intent.getIntExtra("type", 0)
        // A missing "content" extra leaves the field empty, so the cursor is placed at 0.
        updateContentEt.setText(intent.getStringExtra("content"))
        updateContentEt.setSelection(updateContentEt.text.length) //光标最后

        // Type 11 keeps the 20-character limit; every other type gets the signature title and a
        // limit of 50.
        if (type == 11) {
            mTitleView.contentView.text = "修改昵称"
        } else {
            mTitleView.contentView.text = "修改签名"
            charMaxNum = 50
        }
        // Initial counter, drawn without color; for example, a 3-character nickname shows 17/20.
        contentLengthNum.text = "${charMaxNum - updateContentEt.text.length}/$charMaxNum"
        mTitleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                clearKeyB()
                finish()
            }

        })

        mTitleView.setOnClickRightListener(object : TitleView.OnRightClickListener {
            override fun onRightClick() {
                // Blank or whitespace-only input is refused with a toast, and the screen stays
                // open.
                if (updateContentEt.text.toString().trim() == "") {
                    ToastUtils.showSingleToast("输入内容为空")
                } else {
                    clearKeyB()
                    val intent = Intent().apply { putExtra("content", updateContentEt.text.toString()) }
                    // The result code equals the type, which invoke also used as the request code,
                    // so the caller can match the two.
                    setResult(type, intent)
                    finish()
                }
            }
        });
        updateContentEt.addTextChangedListener(object : TextWatcher {
            //重写文本变化的3个方法
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //s:变化前的文字
                //start ：文字开始变换前的位置
                //count ：要改变的文字数
                //after：改变后的文字数
                temp = s
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //s:变化后的文本
                //start:发生变化的文本段的开始位置
                //before:被替换的旧文字数
                //count:新增的文字数
                val number = charMaxNum - s.length
                // The span below stops 3 characters short of the end, so with a two-digit limit it
                // colors only the remaining count: 15/20 colors 15, and -1/20 colors -1.
                val msp = SpannableString("${number}/$charMaxNum")
                //剩余字数部分标红
                msp.setSpan(ForegroundColorSpan(Color.parseColor("#fd5858")), 0, msp.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentLengthNum.text = msp
            }

            override fun afterTextChanged(s: Editable) {
                //s:输入结束的文本
                editStart = updateContentEt.selectionStart
                editEnd = updateContentEt.selectionEnd
                // Runs when the text before this edit was already longer than the limit. The
                // character before the cursor is removed and the text is set again, which runs
                // this watcher once more with temp refreshed.
                if (temp!!.length > charMaxNum) {
                    ToastUtils.showSingleToast("你输入的字数已经超过了限制！")
                    s.delete(editStart - 1, editEnd)
                    val tempSelection = editStart
                    updateContentEt.setText(s)
                    // Puts the cursor back where it was when the edit ended.
                    updateContentEt.setSelection(tempSelection)
                }
            }
        })
    }


    override fun initDatas() {

    }


    //清除焦点并隐藏软键盘
    private fun clearKeyB() {
        updateContentEt.clearFocus()
        // peekDecorView can return null before the window has a decor view; in that case only
        // focus is cleared.
        val view = window.peekDecorView()
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        }
    }

    // Every close, including both title-bar paths, ends with this exit animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)

    }

    companion object {
        operator fun invoke(context: Activity?, type: Int, content: String) {
            // A null context starts nothing.
            context?.let {
                val intent = Intent(context, UpDateUserInfoActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("content", content)
                context.startActivityForResult(intent, type)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)

            }
        }
    }
}
