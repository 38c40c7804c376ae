/*
 * Shows a row of reading-theme swatches, marks the selected one, and reports the theme value of a
 * tapped swatch to a callback. setData loads the themes. setSelected records the selected theme
 * value and rebinds every row. Each holder keeps its bound theme, so its click handler can report
 * it. Theme 5 is drawn with a fixed custom image instead of through ThemeManager, and it never
 * shows the selected mark.
 */
package com.ixdatia.browser.page.read

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.ReadTheme
import com.ixdatia.browser.manager.ThemeManager

class ThemeAdapter(context: Context) : RecyclerView.Adapter<ThemeAdapter.VH>() {


    private val mContext: Context = context
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mDatas: MutableList<ReadTheme> = ArrayList()
    private var mListener: ((Int) -> Unit)? = null
    /**
     * Holds a theme value, not a list position. bindData compares it against each row's theme.
     */
    private var mSelected: Int = 0


    fun setData(list: List<ReadTheme>?) {
        mDatas.clear()
        if (null != list) {
            mDatas.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setSelected(selected: Int) {
        mSelected = selected
        // Rebinds all rows, so the old mark is hidden and the new one is shown.
        notifyDataSetChanged()
    }

    fun setListener(l: ((Int) -> Unit)?) {
        mListener = l
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bindData(mDatas[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(mLayoutInflater.inflate(R.layout.item_read_theme, parent, false))

    inner class VH(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var mThemeIv: ImageView? = itemView?.findViewById(R.id.ivThemeBg)
        private var mFlagIv: ImageView? = itemView?.findViewById(R.id.ivSelected)
        private var mItemData: ReadTheme? = null

        init {
            itemView?.setOnClickListener(this)
        }

        internal fun bindData(itemData: ReadTheme?) {
            mItemData = itemData
            mItemData?.let {
                if (itemData?.theme == 5) {
                    mThemeIv?.setImageResource(R.drawable.custom)
                } else {
                    ThemeManager.setSrc(mThemeIv, it.theme, false)
                }
                // Both branches set the visibility, so a recycled holder never keeps a mark from
                // an earlier row.
                if (it.theme == mSelected && it.theme != 5) {
                    mFlagIv?.visibility = View.VISIBLE
                } else {
                    mFlagIv?.visibility = View.GONE
                }
            }
        }

        override fun onClick(v: View?) {
            mItemData?.let {
                mListener?.invoke(it.theme)
            }
        }
    }
}
