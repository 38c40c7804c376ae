/*
 * Shows cached book records in a RecyclerView list and lets the user delete them, either one row
 * at a time through a per-row delete view or in bulk through a selection mode. The adapter keeps
 * the records in data and the ticked ones in selectedData. The inner VH reads both lists when
 * binding and changes them when clicked. Callers switch selection on with setOperationStatus, then
 * use selectAll, unselectAll or row taps, and end with delete or finishSelectOperation, each of
 * which redraws the whole list. Deleting a record also asks BookCacheRecordManager to drop its
 * cached book.
 */
package com.ixdatia.browser.page.bookcache

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.manager.BookCacheRecordManager
import com.ixdatia.browser.manager.SettingManager
import com.ixdatia.browser.utils.imgloader.ImgLoader

class BookCacheAdapter(private val context: Context) : RecyclerView.Adapter<BookCacheAdapter.VH>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Records in display order; the position given to onBindViewHolder indexes straight into this
     * list.
     */
    private val data = mutableListOf<BookCacheRecord>()
    /**
     * Ticked records; bindData and onClick test membership with contains, so records are matched
     * by equality rather than by position.
     */
    private val selectedData = mutableListOf<BookCacheRecord>()
    private var selectMode = false
    private var selectListener: OnSelectListener? = null

    /**
     * Replacing the list also leaves selection mode and empties the selection, so a null list
     * gives an empty adapter that is not selecting.
     */
    fun setData(list: List<BookCacheRecord>?) {
        data.clear()
        list?.let { data.addAll(it) }
        clearStatus()
        notifyDataSetChanged()
    }

    fun hasDataToDelete(): Boolean {
        // Needs both selection mode and at least one ticked record; with selection off this stays
        // false.
        return selectMode && selectedData.size > 0
    }

    fun setOperationStatus(status: Boolean) {
        selectMode = status
        // Turning selection off drops the current ticks, while turning it on keeps whatever is
        // already in selectedData.
        if (!selectMode) {
            clearStatus()
        }
        notifyDataSetChanged()
    }

    fun getOperationStatus(): Boolean {
        return selectMode
    }

    fun isSelectedAll(): Boolean {
        // containsAll on an empty data list returns true, so an empty adapter counts as all
        // selected; with 3 records and 2 ticked it returns false.
        return selectedData.containsAll(data)
    }

    fun selectAll() {
        selectedData.clear()
        selectedData.addAll(data)
        notifyDataSetChanged()
    }

    fun unselectAll() {
        selectedData.clear()
        notifyDataSetChanged()
    }

    fun finishSelectOperation() {
        clearStatus()
        notifyDataSetChanged()
    }

    fun getSelectedCount(): Int {
        return selectedData.size
    }

    private fun clearStatus() {
        selectMode = false
        selectedData.clear()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // 删除选中的item
    fun delete() {
        // The loop walks selectedData while removing from data, a different list, so removal does
        // not disturb the iteration; clearStatus afterwards empties the selection and leaves
        // selection mode.
        selectedData.forEach {
            data.remove(it)
            // 删除缓存的数据 并且销毁下载任务
            BookCacheRecordManager.deleteCachedBook(it.bookId)
            // Records with a negative bookId (local books) also lose their reading progress; others
            // only have their cached data deleted.
            if (it.bookId < 0) {
                SettingManager.getInstance().removeReadProgress(it.bookId)
            }
        }
        clearStatus()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = layoutInflater.inflate(R.layout.item_book_cache, parent, false)
        return VH(view)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mItemData: BookCacheRecord? = null
        var mStatusIv: ImageView? = null
        var mBookCoverIv: SimpleDraweeView? = null
        var mBookNameTv: TextView? = null
        var mCacheSizeTv: TextView? = null
        var mDeleteView: View? = null

        init {
            mStatusIv = itemView.findViewById(R.id.iv_status)
            mBookCoverIv = itemView.findViewById(R.id.iv_cover)
            mBookNameTv = itemView.findViewById(R.id.tv_cache_name)
            mCacheSizeTv = itemView.findViewById(R.id.tv_cache_size)
            mDeleteView = itemView.findViewById(R.id.tv_delete)

            itemView.setOnClickListener(this)
            mDeleteView?.setOnClickListener(this)
        }

        fun bindData(bookCacheInfo: BookCacheRecord) {
            this.mItemData = bookCacheInfo

            // Rows are reused, so a row that was scrolled sideways would otherwise keep that
            // offset when it shows the new record.
            itemView.scrollTo(0, 0)

            // The status icon appears only in selection mode, with the ticked or unticked image
            // chosen by membership in selectedData.
            if (selectMode) {
                mStatusIv?.visibility = View.VISIBLE
                if (selectedData.contains(bookCacheInfo)) {
                    mStatusIv?.setImageResource(R.drawable.cache_select)
                } else {
                    mStatusIv?.setImageResource(R.drawable.cache_unselect)

                }
            } else {
                mStatusIv?.visibility = View.GONE
            }

            ImgLoader.loadBookCover(mBookCoverIv, mItemData?.face_url)
            mBookNameTv?.text = mItemData?.book_name
            mCacheSizeTv?.text = mItemData?.size
        }

        override fun onClick(v: View?) {
            // Row taps and delete-view taps share this one listener and are told apart by which
            // view was clicked.
            if (v == itemView) {
                if (selectMode) {
                    this.mItemData?.let {
                        if (selectedData.contains(it)) {
                            selectedData.remove(it)
                        } else {
                            selectedData.add(it)
                        }
                        // The listener gets the new total, so ticking a third record reports 3 and
                        // unticking it reports 2.
                        selectListener?.onSelectedCountChange(selectedData.size)
                        notifyDataSetChanged()

                    }
                } else {
                    if (itemView.scrollX != 0) {
                        // "ScrollX" is animated through View.setScrollX, sliding a shifted row
                        // back to offset 0 over 200 ms instead of acting on the tap.
                        ObjectAnimator.ofInt(itemView, "ScrollX", itemView.scrollX, 0)
                                .setDuration(200)
                                .start()
                    }
                }
            } else if (v == mDeleteView) {
                // This works in or out of selection mode and removes the record from both lists,
                // so selectedData never keeps a record that is no longer shown.
                mItemData?.let {
                    BookCacheRecordManager.deleteCachedBook(it.bookId)
                    if (it.bookId < 0) {
                        SettingManager.getInstance().removeReadProgress(it.bookId)
                    }
                    data.remove(it)
                    selectedData.remove(it)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnEventListener(l: OnSelectListener) {
        // Only one listener is held; a later call replaces the earlier one.
        selectListener = l
    }

    interface OnSelectListener {
        fun onSelectedCountChange(count: Int)
    }
}
