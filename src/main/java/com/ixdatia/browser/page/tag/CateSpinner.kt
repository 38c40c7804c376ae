/*
 * Spinner that keeps AppCompatSpinner's behaviour unchanged, because setSelection only forwards to
 * the superclass; the one-argument constructor passes a null attribute set, and both shorter
 * constructors pass a zero default style.
 */
package com.ixdatia.browser.page.tag

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet

class CateSpinner(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatSpinner(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    override fun setSelection(position: Int, animate: Boolean) {
        super.setSelection(position, animate)

    }
}
