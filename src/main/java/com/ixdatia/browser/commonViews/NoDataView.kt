/*
 * Shows a fixed empty-state layout inside this frame and exposes its message view. The message can
 * come from an XML attribute at construction or be set later through setText.
 */
package com.ixdatia.browser.commonViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdatia.browser.R

class NoDataView : FrameLayout {
    val mNoDataTv: TextView


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_no_data, this, true)
        mNoDataTv = findViewById(R.id.tv_no_data)
        // Attribute index 0 of the NoDataView styleable supplies the initial message. Without it,
        // the layout's own text stays.
        if (attrs != null) {
            val ta = context?.obtainStyledAttributes(attrs, R.styleable.NoDataView)
            if (ta != null && ta.hasValue(0)) {
                val tx: String = ta.getString(0)
                setText(tx)
            }
            ta?.recycle()
        }
    }

    fun setText(text: String) {
        mNoDataTv.text = text
    }
}
