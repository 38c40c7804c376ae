/*
 * Feeds a RecyclerView shown in a dialog with mixed rows kept in an XList keyed by view type:
 * section titles, two book sections of up to three books each, a back-to-shelf row, a tip row and
 * an ad row. The constructor seeds every section and puts a three-column grid on the given
 * RecyclerView. setAllRead and setSimilarBook replace one book section and redraw the whole list.
 * Tapping a book closes the dialog and opens that book's intro page.
 */
package com.ixdatia.browser.page.read.readmore

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.Books
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.XList
import com.ixdatia.browser.utils.imgloader.ImgLoader

class ReadMoreAdapter(context: Context, rv: RecyclerView?
                      , readMoreDialog: Dialog)
    : RecyclerView.Adapter<ReadMoreAdapter.BaseVH>() {

    /**
     * Type ids double as XList section keys, and getItemViewType reads them back from mData, so
     * each value must stay distinct.
     */
    private val TYPE_TITLE_ALL_READ = 1
    private val TYPE_DATA_ALL_READ = 2
    private val TYPE_BACK_TO_SHUJIA = 3
    private val TYPE_TITLE_SIMILAR = 4
    private val TYPE_DATA_SIMILAR = 5
    private val TYPE_NOMORE_TIP = 6
    private val TYPE_ZALLETEC_AD = 7

    private var mContext: Context = context
    private var mReadMoreDialog: Dialog = readMoreDialog
    private var mRv: RecyclerView? = rv
    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData = XList()
    var mEventListener: EventListener? = null

    /**
     * Each section is seeded here: title, tip, shelf and ad rows get one string each, while the
     * two book sections start as empty lists until the setters fill them.
     */
    init {
        mData.replace(TYPE_BACK_TO_SHUJIA, listOf("返回书架"))
        mData.replace(TYPE_NOMORE_TIP, listOf("提示"))

        mData.replace(TYPE_TITLE_SIMILAR, listOf("相似书籍"))
        mData.replace(TYPE_DATA_SIMILAR, ArrayList<Books.Book>())

        mData.replace(TYPE_TITLE_ALL_READ, listOf("大家都在看"))
        mData.replace(TYPE_DATA_ALL_READ, ArrayList<Books.Book>())

        mData.replace(TYPE_ZALLETEC_AD, listOf("广告"))

        // With a null rv, this adapter sets no layout manager.
        setLayoutManager()
    }

    interface EventListener {
        fun onClickShujia()
    }

    private fun setLayoutManager() {
        val layoutManager = GridLayoutManager(mContext, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = getItemViewType(position)
                // A book cell takes one of the three columns, so three books share a row; every
                // other row spans all three columns. For example, a similar section of 3 books
                // gives one row of three covers.
                return if (type == TYPE_DATA_SIMILAR || type == TYPE_DATA_ALL_READ) 1 else 3
            }

        }
        mRv?.layoutManager = layoutManager
    }


    fun setAllRead(list: List<Books.Book>?) {
        // The section is cleared before the null check, so passing null still drops the old books
        // and adds nothing.
        mData.clear(TYPE_DATA_ALL_READ)
        list?.let {
            // Only the first three entries are kept: a 5-book list becomes its first 3, and a
            // 2-book list stays whole.
            val listview = list.filterIndexed { i, _ ->
                i < 3
            }
            mData.replace(TYPE_DATA_ALL_READ, listview)
        }
        // Later sections can shift position, so the whole list is redrawn instead of a range.
        notifyDataSetChanged()
    }

    /**
     * Follows the same steps as setAllRead, applied to the similar-books section.
     */
    fun setSimilarBook(list: List<Books.Book>?) {
        mData.clear(TYPE_DATA_SIMILAR)
        list?.let {
            val listview = list.filterIndexed { i, _ ->
                i < 3
            }
            mData.replace(TYPE_DATA_SIMILAR, listview)
        }
        notifyDataSetChanged()
    }


    abstract class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(data: Any?)
    }

    //标题VH
    inner class TitleVH(itemView: View) : BaseVH(itemView) {
        var mTitleNameTv: TextView? = null

        init {
            mTitleNameTv = itemView.findViewById(R.id.tv_titlename)
        }

        override fun bindData(data: Any?) {
            mTitleNameTv?.text = data.toString()
        }
    }

    inner class ZalleTecVH(itemView: View) : BaseVH(itemView) {
        override fun bindData(data: Any?) {
            // A status of 1 shows the row and any other value hides it with GONE. With no bean,
            // the row keeps its earlier visibility, which a recycled holder may carry over from a
            // past bind.
            val adBean = ResponseChecker.instance.getAdBean(7)
            adBean?.let {
                itemView.visibility = if (adBean.status == 1) View.VISIBLE else View.GONE
            }
        }
    }

    inner class TipVH(itemView: View) : BaseVH(itemView) {
        var mViewBg: View? = null
        var clBorder: ConstraintLayout? = null

        init {
            mViewBg = itemView.findViewById(R.id.view_bg)
            clBorder = itemView.findViewById(R.id.cl_border)
        }

        override fun bindData(data: Any?) {

        }
    }

    inner class ShuJiaVH(itemView: View) : BaseVH(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
        }

        override fun onClick(v: View?) {
            mEventListener?.onClickShujia()
        }
    }

    inner class SimilarVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        private var mIconIv: SimpleDraweeView? = null
        private var mBookNameTv: TextView? = null
        private var mAuthorTv: TextView? = null
        var mItemData: Books.Book? = null

        init {
            mIconIv = itemView.findViewById(R.id.iv_book_face)
            mBookNameTv = itemView.findViewById(R.id.tv_book_name)
            mAuthorTv = itemView.findViewById(R.id.tv_book_author)
            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
            // A null item sets mItemData to null, so taps are ignored, but the views keep the
            // previous book's content.
            mItemData = data as Books.Book?
            mItemData?.let {
                ImgLoader.loadBookCover(mIconIv, it.corver_url)
                mBookNameTv?.text = it.name
                mAuthorTv?.text = it.author
            }
        }

        override fun onClick(v: View?) {
            mItemData?.let {
                // The dialog is dismissed before the intro page starts; the adapter's context must
                // be an Activity for this cast.
                mReadMoreDialog.dismiss()
                BookIntroAct.start(mContext as Activity, it)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // Any type not named here, including both book-data types, falls through to the book
        // layout and SimilarVH.
        if (viewType == TYPE_TITLE_ALL_READ || viewType == TYPE_TITLE_SIMILAR) {
            val view = mLayoutInflater.inflate(R.layout.item_rm_title, parent, false)
            return TitleVH(view)
        } else if (viewType == TYPE_NOMORE_TIP) {
            val view = mLayoutInflater.inflate(R.layout.item_nomore_tip, parent, false)
            return TipVH(view)
        } else if (viewType == TYPE_BACK_TO_SHUJIA) {
            val view = mLayoutInflater.inflate(R.layout.item_back_shujia, parent, false)
            return ShuJiaVH(view)
        } else if (viewType == TYPE_ZALLETEC_AD) {
            val view = mLayoutInflater.inflate(R.layout.item_read_end_ad, parent, false)
            return ZalleTecVH(view)
        }
        val view = mLayoutInflater.inflate(R.layout.item_similar_data, parent, false)
        return SimilarVH(view)
    }


    override fun getItemCount(): Int {
        return mData.size()
    }


    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        // Items are passed untyped, and each holder reads them in its own way; TipVH and ShuJiaVH
        // ignore them.
        holder.bindData(mData.get(position))
    }

    fun setEventListener(l: EventListener) {
        mEventListener = l
    }

}
