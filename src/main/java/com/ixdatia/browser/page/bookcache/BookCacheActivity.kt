/*
 * Lists cached book records in a RecyclerView, with each row able to slide left to reveal its
 * delete view and an edit mode that shows a bottom pop-up for selecting and deleting rows.
 * configViews wires the views, the divider, the swipe handling and the title bar. initDatas then
 * loads the records on the io scheduler and hands them to the adapter on the main thread. The
 * adapter's operation status is the shared switch: while it is true, swiping is off and the pop-up
 * is shown. Selection changes come back through onSelectedCountChange to whichever PopUpViewHolder
 * is current.
 */
package com.ixdatia.browser.page.bookcache

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.widget.TextView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.support.BookCacheRecord
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.subscriber.EmptySubscriber
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.abs

/**
 * 书籍缓存页面
 */
class BookCacheActivity : BaseActivity(), BookCacheAdapter.OnSelectListener {

    private var titleView: TitleView? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Container for the inflated pop-up; having no children means no pop-up is shown.
     */
    private var popStub: ViewGroup? = null

    private var adapter: BookCacheAdapter? = null

    /**
     * Set only when edit mode shows the pop-up and cleared after a delete; while it is null,
     * selection counts are dropped.
     */
    private var popUpViewHolder: PopUpViewHolder? = null

    override fun getLayoutId(): Int = R.layout.activity_book_cache

    override fun configViews() {

        titleView = findViewById(R.id.view_title) as TitleView?
        recyclerView = findViewById(R.id.rv_book_cache) as RecyclerView?
        popStub = findViewById(R.id.fl_pop_sub) as ViewGroup?

        adapter = BookCacheAdapter(this@BookCacheActivity)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // item分割线
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {

            val paint = Paint()
            // Height in pixels, used both for the space reserved under each row and for the strip
            // drawn into it.
            val dividerHeight: Int = 1

            init {
                paint.color = ResourcesCompat.getColor(resources, R.color.common_divider_narrow, theme)
            }

            // Draws one full-width strip directly below each visible child, on top of the
            // children, filling the gap that getItemOffsets reserves.
            override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(canvas, parent, state)
                val rect = Rect()
                // With no children the range 0..-1 is empty and nothing is drawn.
                for (index in 0..parent.childCount - 1) {
                    val child = parent.getChildAt(index)
                    rect.left = 0
                    rect.top = child.bottom
                    rect.right = parent.width
                    rect.bottom = child.bottom + dividerHeight
                    canvas.drawRect(rect, paint)
                }
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = dividerHeight
            }

        })

        recyclerView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {

            // openedHolder is the row left slid open; currentHolder is the row under the latest
            // down event, or null if the down hit no row.
            private var openedHolder: BookCacheAdapter.VH? = null
            private var currentHolder: BookCacheAdapter.VH? = null

            private var downX: Float = 0f
            private var downY: Float = 0f

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                // Swiping is disabled in edit mode or when there is no adapter; returning false
                // leaves the events to the rows.
                if (adapter?.getOperationStatus() ?: true) return false

                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = e.x
                        downY = e.y
                        // A touch that lands on no row is ignored and clears currentHolder.
                        val child = rv.findChildViewUnder(downX, downY) ?: run {
                            currentHolder = null
                            return false
                        }
                        currentHolder = rv.getChildViewHolder(child) as BookCacheAdapter.VH?
                        if (currentHolder != openedHolder) openedHolder?.itemView
                                ?.let { ObjectAnimator.ofInt(it, "ScrollX", it.scrollX, 0).setDuration(200).start() }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val ex = e.x
                        val ey = e.y
                        // Opens only on release after a leftward move past the touch slop that
                        // beats the vertical one (40 left, 10 down opens; 10 left, 40 down does
                        // not). A cancelled gesture, or one that began on no row, never opens.
                        val dx = downX - ex
                        if (currentHolder != null && e.actionMasked == MotionEvent.ACTION_UP && dx > abs(ey - downY)
                                && dx > ViewConfiguration.get(rv.context).scaledTouchSlop) {
                            openedHolder = currentHolder
                            // Sliding by the delete view's width exposes it exactly; with no
                            // delete view the width is 0 and the row does not move.
                            val deleteWidth = openedHolder?.mDeleteView?.width ?: 0
                            openedHolder?.itemView
                                    ?.let { ObjectAnimator.ofInt(it, "ScrollX", it.scrollX, deleteWidth).setDuration(200).start() }
                        }
                    }
                }
                // The simple listener's default returns false, so the gesture is only watched here
                // and still reaches the row views.
                return super.onInterceptTouchEvent(rv, e)
            }

        })

        // The activity receives the adapter's selected-count changes and passes them to the
        // pop-up.
        adapter?.setOnEventListener(this)

        titleView?.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })

        titleView?.setOnClickRightListener(object : TitleView.OnRightClickListener {
            override fun onRightClick() {
                // Toggles edit mode. Leaving it hides the pop-up over 300 ms. Entering it inflates
                // the pop-up and binds a holder, which only happens if the stub exists.
                if (adapter!!.getOperationStatus()) {
                    titleView?.setRightContent("编辑")
                    adapter?.setOperationStatus(false)
                    disMissPopUpView(300)
                } else {
                    titleView?.setRightContent("完成")
                    adapter?.setOperationStatus(true)
                    val popUpView: View? = showPopUpView(R.layout.view_select_operation_pop_up, 300)
                    if (popUpView != null) popUpViewHolder = PopUpViewHolder(popUpView)
                }
            }
        })

    }

    override fun initDatas() {

        showLoading()

        // just(null) only triggers the chain: LoadBookCacheRecords runs as the map step on the io
        // scheduler, and its result is delivered on the main thread.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(LoadBookCacheRecords)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EmptySubscriber<List<BookCacheRecord>?>() {
                    override fun onSuccess(t: List<BookCacheRecord>?) {
                        // A null list leaves the adapter's current data untouched.
                        if (t != null) {
                            // 显示到recycler view
                            adapter?.setData(t)
                        }
                    }

                    override fun onFinish(success: Boolean, t: List<BookCacheRecord>?, e: Throwable?) {
                        // Ignores its arguments; it only clears the loading indicator shown in
                        // initDatas.
                        dismissLoading()
                    }
                })

    }

    override fun finish() {
        super.finish()
        // Exit animation that mirrors the slide-in started by Factory.invoke.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    /**
     * Replaces any earlier pop-up, then grows the list's bottom padding by the stub's height so
     * the last rows are not hidden. For example, a padding of 16 with a stub height of 120 becomes
     * 136. The show animation is posted to the stub and so runs later. The method returns the
     * inflated view, or null when there is no stub.
     */
    fun showPopUpView(layoutId: Int, ms: Long): View? {
        popStub?.let {
            it.removeAllViews()
            val popUpView = LayoutInflater.from(this).inflate(layoutId, it, false)
            it.addView(popUpView)
            recyclerView!!.setPadding(recyclerView!!.paddingLeft, recyclerView!!.paddingTop, recyclerView!!.paddingRight, recyclerView!!.paddingBottom + it.height)
            it.post(PopUpShowRunnable(it, this, layoutId, ms))
            return popUpView
        }
        return null
    }

    fun disMissPopUpView(ms: Long) {
        popStub?.let {
            // With an empty stub this returns early, so the padding added by showPopUpView is
            // never subtracted twice.
            if (it.childCount == 0) return
            recyclerView!!.setPadding(recyclerView!!.paddingLeft, recyclerView!!.paddingTop, recyclerView!!.paddingRight, recyclerView!!.paddingBottom - it.height)
            // Slides the stub from -height back to 0; PopUpHideListener handles the end of the
            // animation.
            ObjectAnimator.ofFloat(it, "translationY", -it.height.toFloat(), 0f).setDuration(ms).apply { addListener(PopUpHideListener(it)) }.start()
        }
    }

    /**
     * Called by the adapter whenever the selection changes; ignored while no pop-up holder exists.
     */
    override fun onSelectedCountChange(count: Int) {
        popUpViewHolder?.setSelCount(count)
    }

    override fun getPageName(): String = "书籍缓存页面"

    companion object Factory {
        fun invoke(context: Activity) {
            // The new page slides in from the right while the caller stays, matching the animation
            // pair in finish.
            context.startActivity(Intent(context, BookCacheActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    /**
     * Binds the pop-up's select-all and delete buttons; init sets their labels from the adapter's
     * current selection.
     */
    inner class PopUpViewHolder(mPopUpView: View) : View.OnClickListener {

        var mSelBtn: TextView = mPopUpView.findViewById(R.id.tv_sel)
        var mDelBtn: TextView = mPopUpView.findViewById(R.id.tv_del)

        init {
            mSelBtn.setOnClickListener(this)
            mDelBtn.setOnClickListener(this)
            setSelCount(adapter!!.getSelectedCount())
        }

        /**
         * The delete label carries the count, so a count of 3 shows "删除(3)". The select button
         * reads "取消" when everything is selected and "全选" otherwise.
         */
        fun setSelCount(count: Int) {
            mDelBtn.text = "删除(%d)".format(count)
            if (adapter!!.isSelectedAll()) mSelBtn.text = "取消"
            else mSelBtn.text = "全选"
        }

        override fun onClick(v: View) {
            when (v.id) {
                // Toggles between selecting all rows and clearing the selection. After clearing,
                // the count is written as 0 directly; after selecting, it is read back from the
                // adapter.
                R.id.tv_sel -> adapter?.let {
                    if (it.isSelectedAll()) {
                        it.unselectAll()
                        mDelBtn.text = "删除(%d)".format(0)
                        mSelBtn.text = "全选"
                    } else {
                        it.selectAll()
                        mDelBtn.text = "删除(%d)".format(it.getSelectedCount())
                        mSelBtn.text = "取消"
                    }
                }
                // Deletes the selected rows and resets the title text. The holder is dropped
                // before the pop-up is hidden, so later count updates are ignored.
                R.id.tv_del -> {
                    adapter?.delete()
                    titleView?.setRightContent("编辑")
                    popUpViewHolder = null
                    disMissPopUpView(300)
                }
            }
        }

    }
}
