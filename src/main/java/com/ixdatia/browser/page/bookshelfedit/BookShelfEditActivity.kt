/*
 * Lets the user pick books from the app-wide book list in a three-column grid and remove the
 * selected ones after a confirmation dialog. The adapter owns the selection state and reports each
 * change through its count listener, which keeps the delete button's count and the
 * select-all/cancel label in step. The select-all button and the delete button both read and
 * change that same adapter state.
 */
package com.ixdatia.browser.page.bookshelfedit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.utils.DialogUtils

import kotlinx.android.synthetic.main.activity_bookshelf_edit.*

class BookShelfEditActivity : BaseActivity(), View.OnClickListener {
    // Null until configViews creates it, so every use goes through a safe call.
    private var adapter: BookShelfEditAdapter? = null

    companion object {
        /**
         * Opens the page with the slide-in animation that finish in the base class is expected to
         * pair with.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context, BookShelfEditActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
        }
    }

    override fun getPageName() = "编辑书架"

    override fun getLayoutId(): Int {
        return R.layout.activity_bookshelf_edit
    }

    override fun configViews() {
        viewTitle.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        adapter = BookShelfEditAdapter(this)
        val manager = GridLayoutManager(this, 3)
        rvEdit.layoutManager = manager
        rvEdit.adapter = adapter
        // Runs whenever the adapter reports a new selection count, so both button labels follow
        // manual item taps too.
        adapter?.setOnSelectedCountListener(object : BookShelfEditAdapter.OnSelectedCountListener {
            override fun onSelectedCountChanged(count: Int) {
                tv_del.text = String.format("删除(%d)", count)
                // A partial selection shows the select-all label, and a full selection shows the
                // cancel label.
                tv_sel.text = if (adapter?.isAllSelected() == true) "取消" else "全选"
            }
        })
        tv_sel.setOnClickListener(this)
        tv_del.setOnClickListener(this)
    }

    override fun initDatas() {
        // Fills the grid from the shared book list; if the adapter has not been created yet, the
        // safe call makes this do nothing.
        adapter?.setBooks(XsApp.getInstance().getBookList())
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_sel -> {
                // Toggles the selection. Labels are set directly here as well as by the count
                // listener, so they are right even if the adapter does not notify on bulk changes.
                if (adapter != null && adapter!!.isAllSelected()) {
                    adapter?.deselectAll()
                    tv_del.text = String.format("删除(%d)", 0)
                    tv_sel.text = "全选"
                } else {
                    adapter?.selectAll()
                    tv_del.text = String.format("删除(%d)", adapter?.getSelectedCount())
                    tv_sel.text = "取消"
                }
            }
            tv_del -> {
                // With zero books selected no dialog is shown.
                if (adapter != null && adapter!!.getSelectedCount() == 0) return
                DialogUtils.showConfirm(this, "书籍移出", "确认要移出所选" + adapter?.getSelectedCount() + "本书籍？", DialogInterface.OnClickListener { dialogInterface, _ ->
                    adapter?.deleteSelectedBooks()
                    dialogInterface.dismiss()
                })
            }
        }
    }

}
