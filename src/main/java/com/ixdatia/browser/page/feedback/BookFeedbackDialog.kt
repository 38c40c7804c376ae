/*
 * Shows a dialog where the reader picks one or more preset problem labels about a book chapter and
 * sends them to the server. TitleAdapter fills a two-column grid with the labels. Each tap goes to
 * changeState, which toggles the label in selectMap and restyles both the item and the submit
 * button. submit joins the selected labels into one string and posts it together with the
 * identifiers taken from bookMap.
 */
package com.ixdatia.browser.page.feedback

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BaseBean
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ScreenUtils
import kotlinx.android.synthetic.main.dialog_book_feedback.*

class BookFeedbackDialog(context: Context, private val bookMap: HashMap<String, String>) : Dialog(context) {

    // The order matters: changeState looks up titles[position] with the adapter position, so this
    // list must stay in the same order as the data given to the adapter.
    private var titles : MutableList<String> = mutableListOf("内容加载失败", "乱码错别字", "内容缺失或空白", "排版混乱", "内容与标题不符", "章节重复")
    private var mAdapter : TitleAdapter ?= null
    // Maps an adapter position to its label for each selected item. An empty map makes submit
    // return early and keeps the submit button grey.
    private val selectMap = HashMap<Int, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_book_feedback)

        mRv.layoutManager = GridLayoutManager(context, 2)
        mRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                var i = parent?.getChildAdapterPosition(view)
                if (i != null) {
                    // With two columns, even positions sit on the left and get a 5dp right gap,
                    // while odd ones sit on the right and get a 5dp left gap. That leaves about
                    // 10dp between columns; for example, position 3 is odd and so is in the right
                    // column.
                    if (i % 2 == 0) {
                        outRect?.right = ScreenUtils.dpToPxInt(5F)
                    } else {
                        outRect?.left = ScreenUtils.dpToPxInt(5F)
                    }
                }
            }
        })


        mAdapter = TitleAdapter()
        mAdapter?.bindToRecyclerView(mRv)
        mAdapter?.replaceData(titles)
        mAdapter?.setOnItemClickListener {
            _,_,position->

            changeState(position)

        }

        mSubmitView.setOnClickListener {
            submit()
        }

        mCloseBtn.setOnClickListener {
            dismiss()
        }
    }

    private fun submit() {
        // With nothing selected, no request is sent and the dialog stays open.
        if (selectMap.size == 0)
            return
        // The collection's toString gives "[A, B]", and the substring strips the brackets. For
        // example, labels A and B become "A, B", and a single label is sent alone without
        // brackets.
        var s = selectMap.values.toString()
        var info = s.substring(1,s.length-1)
        var params = HashMap<String, String>()
        params["uid"] = UserManager.getUid().toString()
        // A key missing from bookMap is sent as the text "null", because toString is called on the
        // nullable value.
        params["novels_id"] = bookMap["novels_id"].toString()
        params["source_id"] = bookMap["source_id"].toString()
        params["chapters_id"] = bookMap["chapters_id"].toString()
        params["path"] = bookMap["path"].toString()
        params["info"] = info
        // The toast and dismiss below run right after subscribing, without waiting for the
        // response.
        BookApi.getInstanceSearch().bookFeedback(params).subscribe(object : SimpleEasySubscriber<BaseBean>(){
            override fun onSuccess(bean: BaseBean) {
                // The response is not used
            }
        })
        ToastUtils.showShort("反馈成功！")
        dismiss()
    }

    private fun changeState(position: Int) {
        if (position < 0)
            return
        // Gets the item's own TextView so its style can be changed directly.
        var titleTv = mAdapter?.getViewByPosition(position, R.id.text) as TextView
        // Tapping an item flips it: a selected item goes back to grey and is removed, and an
        // unselected one turns blue and is stored.
        if (selectMap.containsKey(position)) {
            titleTv.setTextColor(context.resources.getColor(R.color._666666))
            titleTv.setBackgroundResource(R.drawable.shap_book_gray_line)
            selectMap.remove(position)
        } else {
            titleTv.setTextColor(context.resources.getColor(R.color.blue))
            titleTv.setBackgroundResource(R.drawable.shap_blue_line)
            selectMap[position] = titles[position]
        }

        // The button's look reflects whether at least one label is chosen.
        if (selectMap.size > 0){
            mSubmitView.setBackgroundResource(R.drawable.shap_blue_status_5)
            mSubmitView.setTextColor(context.resources.getColor(R.color.white))
        } else {
            mSubmitView.setBackgroundResource(R.drawable.shap_grey_status_5)
            mSubmitView.setTextColor(context.resources.getColor(R.color._666666))
        }


    }

    inner class TitleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_book_feedback){
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text, item)
        }
    }
}
