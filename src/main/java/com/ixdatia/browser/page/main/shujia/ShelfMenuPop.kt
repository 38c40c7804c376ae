/*
 * A drop-down bookshelf menu with three entries: local books, shelf management and shelf display
 * mode. The constructor inflates pop_layout, sets focus and outside-touch handling, and wires the
 * clicks. The mode entry's label and icon are read from AppPrefs.getShelfMode() only at
 * construction, so a reused instance does not refresh them. The local and manage entries start
 * activities themselves, while the mode entry forwards to the listener set through
 * setOnShelfMenuonClickListner. Each entry dismisses the popup, and any dismissal sets the host
 * window's alpha back to 1.
 */
package com.ixdatia.browser.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ixdatia.browser.R
import com.ixdatia.browser.manager.AppPrefs
import com.ixdatia.browser.page.bookshelfedit.BookShelfEditActivity
import com.ixdatia.browser.page.localbook.LocalBookActivity

/**
 * 书架菜单弹窗
 */
class ShelfMenuPop constructor(private val context: Activity) : PopupWindow(context) {
    private var conentView: View? = null
    /**
     * This stays null until a listener is set; until then the mode entry only dismisses the popup.
     */
    private var clickListner: OnShelfMenuonClickListner?= null

    init {
        initPopupWindow()
    }

    private fun initPopupWindow() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        conentView = inflater.inflate(R.layout.pop_layout, null) //自定义弹框布局
        setContentView(conentView)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        // Focusable together with outside-touchable lets a tap outside or the back key close the
        // popup.
        isFocusable = true

        isOutsideTouchable = true
        update()
        val dw = ColorDrawable(0x0000) //设置弹框窗体背景为一个具体的透明色，否则收不到点击事件，无法隐藏弹框
        setBackgroundDrawable(dw)
        //初始化该弹框窗口里面的所有控件布局
        initLister()
        //PopupWindow 消失监听，消失时设置背景透明度
        setOnDismissListener(PopupWindow.OnDismissListener {
            // This runs on every way the popup can close, including outside taps, so the host
            // window is never left at another alpha.
            val window = context.window
            val attributes = window.attributes
            attributes.alpha = 1.0f
            context.window.attributes = attributes
        })
    }

    private fun initLister() {
        val llLocalBook = getContentView().findViewById<LinearLayout>(R.id.ll_localbook)
        val llShelf = getContentView().findViewById<LinearLayout>(R.id.ll_shelfmode)
        val ivShelf = getContentView().findViewById<ImageView>(R.id.iv_shelfmode)
        val tvShelf = getContentView().findViewById<TextView>(R.id.tv_shelfmode)
        val llShelfManage = getContentView().findViewById<LinearLayout>(R.id.ll_shelfmanage)
        //初始化书架状态
        if (AppPrefs.getShelfMode() != "grid") {
            tvShelf.text = "封面模式"
            ivShelf.setImageResource(R.drawable.mode_grid)
        } else {
            tvShelf.text = "列表模式"
            ivShelf.setImageResource(R.drawable.mode_list)
        }
        llLocalBook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //本地书籍
                LocalBookActivity.start(context)
                dismiss()
            }
        })
        llShelfManage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //书架管理
                BookShelfEditActivity.start(context)
                dismiss()
            }
        })
        llShelf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The popup does not write the shelf mode itself. It only calls
                // onShelfManageronClick on the listener, if one is set, and then closes.
                clickListner?.onShelfManageronClick()
                dismiss()
            }
        })
    }


    /**
     * 显示popupWindow，已显示时关闭
     *
     * @param parent 锚点视图
     */
    fun showPopupWindow(parent: View) {
        // Calling this again while the popup is showing acts as a toggle and closes it.
        if (!this.isShowing) {
            // The x offset is half the anchor's layoutParams.width. For example, 200 gives 100 px;
            // WRAP_CONTENT (-2) gives -1 and MATCH_PARENT (-1) gives 0 through integer division.
            showAsDropDown(parent, parent.layoutParams.width/2, 0)
        } else {
            this.dismiss()
        }
    }

    fun setOnShelfMenuonClickListner(clickListner: OnShelfMenuonClickListner) {
        // Only one listener is kept, so setting a new one replaces the last.
        this.clickListner = clickListner
    }

    //定义一个回调接口 供使用者监听用
    interface OnShelfMenuonClickListner {
        //书籍布局模式事件
        fun onShelfListModeonClick()
        //书籍管理
        fun onShelfManageronClick()
    }
}
