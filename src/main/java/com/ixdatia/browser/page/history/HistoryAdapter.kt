/*
 * Shows the user's reading history as a list of book cards and lets each card open, inspect or
 * delete its entry. The adapter owns a mutable list that setData replaces and addData extends, and
 * each holder binds one History entry to its views. Tapping a card or its detail button fetches
 * fresh book details through BookApi under a loading dialog, then opens the reader or the intro
 * screen. A long press asks for confirmation, soft-deletes the record through HistoryManager and
 * removes the card from the list.
 */
package com.ixdatia.browser.page.history

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.Statistics
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookResp
import com.ixdatia.browser.bean.History
import com.ixdatia.browser.manager.HistoryManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.read.ReadActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.DialogUtils
import com.ixdatia.browser.utils.FunUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The context is cast to BaseActivity and Activity in the holders, so it must be an activity of
 * that type.
 */
class HistoryAdapter(val context: Context) : RecyclerView.Adapter<HistoryAdapter.VH>() {

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The holders remove items from this list directly on delete, so it has to stay the same list
     * the adapter counts.
     */
    val mData = mutableListOf<History>()

    /**
     * A null list empties the adapter instead of leaving the old rows.
     */
    fun setData(list: List<History>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * The inserted range starts at the old size: with 10 rows and 5 added, size becomes 15 and the
     * range is 10..14.
     */
    fun addData(list: List<History>?) {
        if (list != null) {
            mData.addAll(list)
            notifyItemRangeInserted(mData.size - list.size, list.size)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData((mData[position]))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(mLayoutInflater.inflate(R.layout.item_history, parent, false))
    }

    /**
     * Declared inner so the delete handler can edit mData and send notifications to this adapter.
     */
    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Stays null until bindData runs; the click, long-press and detail handlers all read it.
         */
        var itemData: History? = null
        var mBookNameTv: TextView? = null
        var mReadTimeTv: TextView? = null
        var iv_book_icon: SimpleDraweeView? = null
        var tv_book_author: TextView? = null
        var tv_book_cate_name: TextView? = null
        var tv_book_status: TextView? = null
        var tv_book_intro: TextView? = null
        var tvDetail: TextView? = null

        init {
            mBookNameTv = itemView?.findViewById(R.id.tv_book_name)
            mReadTimeTv = itemView?.findViewById(R.id.tv_read_time)
            iv_book_icon = itemView?.findViewById(R.id.iv_book_icon)
            tv_book_author = itemView?.findViewById(R.id.tv_book_author)
            tv_book_cate_name = itemView?.findViewById(R.id.tv_book_cate_name)
            tv_book_status = itemView?.findViewById(R.id.tv_book_status)
            tv_book_intro = itemView?.findViewById(R.id.tv_book_intro)
            tvDetail = itemView?.findViewById(R.id.tvDetail)
            tvDetail?.setOnClickListener(this)
            // A tap on the card opens the reader (goRead = true).
            itemView?.setOnClickListener({
                context as BaseActivity
                getBookDetail(true)
            })
            // Deletion marks the stored record by book_id, then removes the entry and tells the
            // list to animate at the holder's current position; returning true consumes the long
            // press.
            itemView?.setOnLongClickListener {
                DialogUtils.showConfirm(
                    context as Activity,
                    "删除提示",
                    "确认删除本条阅读记录？",
                    DialogInterface.OnClickListener { dialog, which ->
                        HistoryManager.softDelete(itemData?.book_id)
                        mData.remove(itemData)
                        notifyItemRemoved(adapterPosition)
                        dialog.dismiss()
                    }
                )
                true
            }
        }

        /**
         * A null entry leaves the views unchanged, so a recycled holder would keep its previous
         * book.
         */
        fun bindData(history: History?) {
            if (history != null) {
                itemData = history
                mBookNameTv?.text = itemData?.book_name
                ImgLoader.loadBookCover(iv_book_icon, itemData?.cover)
                tv_book_author?.text = itemData?.author
                if (!TextUtils.isEmpty(itemData?.cate_name)) {
                    tv_book_cate_name?.visibility = View.VISIBLE
                    tv_book_cate_name?.text = itemData?.cate_name
                } else {
                    tv_book_cate_name?.visibility = View.GONE
                }
                // State 0 is shown as ongoing (连载); any other value is shown as finished (完结).
                if (itemData?.state == 0) {
                    tv_book_status?.text = "连载"
                } else {
                    tv_book_status?.text = "完结"
                }
                tv_book_intro?.text = itemData?.intro
                // read_time is stored in seconds
                mReadTimeTv?.text = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(Date((itemData?.read_time
                    ?: 0L) * 1000))
            }
        }

        /**
         * Only the detail button is routed here; the card tap uses its own listener.
         */
        override fun onClick(v: View?) {
            if (v == tvDetail) {
                getBookDetail(false)
            }
        }

        /**
         * The request uses the bound item's source_id and book_id, so it depends on bindData
         * having run first.
         */
        fun getBookDetail(goRead: Boolean) {
            context as BaseActivity
            (context as BaseActivity).showLoadingDialog()
            BookApi.getInstanceSearch().getBookDetail(itemData?.source_id, itemData?.book_id)
                .subscribe(object : SimpleEasySubscriber<BookResp>() {
                    override fun onSuccess(t: BookResp?) {
                        super.onSuccess(t)
                        // With a failing code nothing is opened and no click statistic is sent.
                        if (FunUtils.isSuccess(t?.code)) {
                            if (goRead) {
                                ReadActivity.invoke(context, t?.result)
                            } else {
                                BookIntroAct.invoke(context as Activity, t?.result!!)
                            }
                            XsApp.getInstance().statisticsClick(Statistics.HISTORY_CLICK, t?.result?.name)
                        }
                    }

                    // Closing the loading dialog here covers both success and failure, since this
                    // callback gets the success flag and any throwable.
                    override fun onFinish(suc: Boolean, result: BookResp?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        (context as BaseActivity).dismissLoadingDialog()
                    }
                })
        }
    }
}
