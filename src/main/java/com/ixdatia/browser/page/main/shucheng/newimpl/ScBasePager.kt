/*
 * Base for each book page in the pager; subclasses expose their list through recyclerView, which
 * may be null, and SCView hands it to ScScrollHandler.
 */
package com.ixdatia.browser.page.main.shucheng.newimpl

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class ScBasePager : FrameLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract val recyclerView : RecyclerView?
}
