/*
 * Shows three VIP books at a time and can rotate through them. setDate keeps the full list and
 * puts its first three into mData through XList.replace. changeDate rotates the full list by
 * three, puts the new first three into mData and refreshes. Rows read from mData, and each holder
 * fills a large card with cover, intro, category and status and opens the book detail page on
 * click.
 */
package com.ixdatia.browser.page.main.bookcity

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.page.detail.BookDetailActivity
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

class VIPSeeAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mContext: Context = context

    private var originData: List<Books.Book> = ArrayList()

    protected val mData: XList = XList()

    /**
     * Needs at least three books, because with fewer subList throws IndexOutOfBoundsException.
     */
    fun setDate(objects: List<Books.Book>) {
        originData = objects
        mData.replace(1, originData.subList(0, 3))
        notifyDataSetChanged()
    }

    // 将列表前 loopSize 项移到末尾,再取前三项显示
    fun loopList(loopList: MutableList<Books.Book>, loopSize: Int) {
        // Each pass moves the head to the tail: [A,B,C,D,E] with loopSize 3 becomes [D,E,A,B,C].
        for (j in 0 until loopSize) {
            loopList.add(loopList.removeAt(0))
        }
        // Reads originData, which changeDate passes in as loopList, so the example above shows D,
        // E, A.
        mData.replace(1, originData.subList(0, 3))
    }

    fun changeDate() {
        // The cast needs originData to be mutable at runtime. The list is rotated in place, so
        // each call moves three further.
        loopList(originData as MutableList<Books.Book>, 3)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_jx_week_big, parent, false)
        return ViewHolderSee(view, this.mContext)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderSee -> holder.bindData(mData[position])
        }
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    // VIP 专栏书籍 ViewHolder
    inner class ViewHolderSee (
        itemView: View,
        var mContext: Context
    ) : RecyclerView.ViewHolder(itemView) {

        private var itemData: Books.Book? = null

        private val mIconIv: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_book_icon)
        private val mLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relativeLayout)
        private val mNameTv: TextView = itemView.findViewById<TextView>(R.id.tv_book_title)
        private val mAuthorTv: TextView = itemView.findViewById<TextView>(R.id.tv_book_author)
        private val mIntroTv: TextView = itemView.findViewById<TextView>(R.id.tv_book_intro)
        private val mCateTv: TextView = itemView.findViewById<TextView>(R.id.tv_book_cate_name)
        private val mStatusTv: TextView = itemView.findViewById<TextView>(R.id.tv_book_status)

        fun bindData(any: Any) {
            if (any !is Books.Book) {
                return
            }
            this.itemData = any
            val lp = this.mIconIv.layoutParams
            // Sets the icon to 70 by 93 dp, converted to pixels on every bind.
            lp.width = ConvertUtils.dp2px(70.0f)
            lp.height = ConvertUtils.dp2px(93.0f)
            this.mIconIv.layoutParams = lp
            mLayout.setBackgroundResource(R.drawable.shap_grey_book_status)
            ImgLoader.loadBookCover(this.mIconIv, this.itemData!!.cover)
            this.mNameTv.text = this.itemData?.book_name
            this.mAuthorTv.text = this.itemData?.author
            this.mIntroTv.text = this.itemData?.intro
            this.mCateTv.text = this.itemData?.cate_name
            // INVISIBLE keeps the category's space in the layout, so an empty name leaves the
            // other fields where they are.
            if (TextUtils.isEmpty(this.itemData?.cate_name)) {
                this.mCateTv.visibility = View.INVISIBLE
            } else {
                this.mCateTv.visibility = View.VISIBLE
            }
            // Status 0 shows the serializing label, and any other value shows the finished label.
            if (this.itemData?.status == 0) {
                mStatusTv.text = "连载"
            } else {
                mStatusTv.text = "完结"
            }
        }

        init {
            // Set once per holder, it reads itemData when the row is tapped, so a reused row opens
            // the book bound most recently. A null book_id opens id 0.
            itemView.setOnClickListener {
                BookDetailActivity.invoke(mContext as Activity, itemData?.book_id ?: 0)
            }
        }
    }

}
