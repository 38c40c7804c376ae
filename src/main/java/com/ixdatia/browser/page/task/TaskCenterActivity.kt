/*
 * Runs a task-center screen with a tab-switched task list, a daily sign-in button and four reward
 * boxes. configViews wires the clicks and the RecyclerView, initDatas fetches the sign-in state
 * and the box list, and onStart reloads the list for the current tab. The server's box states are
 * kept in mBoxList: loadBoxes draws them, onClick reads them, and signing in or opening a box
 * updates them and draws them again. Every network reply arrives through a SimpleEasySubscriber
 * callback, and check and openBox close their loading dialog from onFinish.
 */
package com.ixdatia.browser.page.task

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.DailySignResp
import com.ixdatia.browser.bean.GetBoxListResp
import com.ixdatia.browser.bean.OpenBoxResp
import com.ixdatia.browser.bean.SignResp
import com.ixdatia.browser.bean.TaskListResp
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.EventManager
import com.ixdatia.browser.manager.TaskManager
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ScreenUtils
import com.ixdatia.browser.utils.ToastUtils

/**
 * Handles clicks for both tab buttons, the sign-in button and the four box buttons through its
 * single onClick.
 */
class TaskCenterActivity : BaseActivity(), View.OnClickListener {

    companion object S {
        /**
         * Lets callers write TaskCenterActivity(activity) to open the screen; the slide-in
         * animation set here is matched by the slide-out in finish.
         */
        operator fun invoke(context: Activity) {
            context.startActivity(Intent(context, TaskCenterActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    /**
     * Tab code sent to taskList as the list type; 0 selects daily tasks and TASK_NEWBIE's 1
     * selects newbie tasks.
     */
    private var TASK_DAILY: Int = 0

    private var mTaskAdapter: TaskAdapter? = null

    private val TASK_NEWBIE: Int = 1

    /**
     * Tab currently shown, starting on newbie tasks; getDayTaskList compares replies against it so
     * only the visible tab's rows reach the adapter.
     */
    private var mTaskNow: Int = TASK_NEWBIE

    /**
     * Box states in server order: index 0 to 3 drive mBox1Btn to mBox4Btn. getBoxList replaces the
     * contents in place, and openBox changes a status on one of these same objects.
     */
    private val mBoxList: MutableList<GetBoxListResp.Box> = mutableListOf()

    override fun getPageName(): String {
        return "任务中心页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_task_center
    }

    override fun configViews() {
        findViewById<TitleView>(R.id.mTitleTv).setOnClickLeftListener(object : TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                finish()
            }
        })

        findViewById<TextView>(R.id.mNewbieTaskBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mDailyTaskBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mCheckBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mBox1Btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mBox2Btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mBox3Btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mBox4Btn).setOnClickListener(this)

        // Lays the task rows out vertically, top to bottom.
        findViewById<RecyclerView>(R.id.mTaskListRv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Extra bottom space below the last task item
        findViewById<RecyclerView>(R.id.mTaskListRv).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Only the row whose adapter position equals itemCount - 1 gets the 80dp bottom
            // offset; with 6 rows, position 5 gets it and positions 0 to 4 keep zero offsets.
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                if (parent != null) {
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    if (childAdapterPosition == (parent.adapter?.itemCount ?: 0) - 1 && outRect != null) {
                        outRect.bottom = ScreenUtils.dpToPxInt(80f)
                    }
                }
            }
        })

        // The adapter is created once; later loads hand it new rows through setData instead of
        // building a new adapter.
        mTaskAdapter = TaskAdapter(this)
        findViewById<RecyclerView>(R.id.mTaskListRv).adapter = mTaskAdapter
    }

    /**
     * Sign-in state and boxes load here; the task list is left to onStart so that it loads there.
     */
    override fun initDatas() {
        getCheckState()
        getBoxList()
    }

    /**
     * Refetches on every start, not only the first, so task progress made on other screens shows
     * when the user comes back.
     */
    override fun onStart() {
        super.onStart()
        getDayTaskList(mTaskNow)
    }

    /**
     * Fetches one tab's tasks; type is the tab the request was made for, not necessarily the tab
     * shown when the reply arrives.
     */
    private fun getDayTaskList(type: Int) {
        BookApi.getInstance().taskList(type).subscribe(object : SimpleEasySubscriber<TaskListResp>() {
            override fun onSuccess(t: TaskListResp?) {
                if (t != null) {
                    // Drops replies for a tab the user has left: tap daily (type 0), then newbie
                    // (mTaskNow becomes 1), and a late reply for 0 fails type == mTaskNow and is
                    // ignored.
                    if (t.code == 200 && type == mTaskNow) {
                        // On any code other than 200, or a reply for the tab left, the adapter
                        // keeps the rows it already has.
                        mTaskAdapter?.setData(t.rows)
                    }
                }
            }
        })
    }

    /**
     * Matches the clicked view by looking each candidate up again with findViewById and comparing;
     * a view that matches none does nothing.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.mNewbieTaskBtn)) {
            //新手任务
            switchTaskList(TASK_NEWBIE)
        } else if (v == findViewById<TextView>(R.id.mDailyTaskBtn)) {
            //每日任务
            switchTaskList(TASK_DAILY)
        } else if (v == findViewById<ImageView>(R.id.mCheckBtn)) {
            //每日签到
            check()
        } else if (v == findViewById<ImageView>(R.id.mBox1Btn)) {
            // Each box button reads only its own index, and only once the list is long enough, so
            // a click before getBoxList succeeds does nothing. Status 0 toasts that there are too
            // few sign-in days, 1 opens the box, 2 toasts that it was already claimed, and any
            // other status does nothing.
            if (mBoxList.size > 0) {
                when (mBoxList[0].status) {
                    0 -> ToastUtils.showSingleToast("签到时间不足不能领取")
                    1 -> openBox(mBoxList[0])
                    2 -> ToastUtils.showSingleToast("您已经领取过啦")
                }
            }
        } else if (v == findViewById<ImageView>(R.id.mBox2Btn)) {
            if (mBoxList.size > 1) {
                when (mBoxList[1].status) {
                    0 -> ToastUtils.showSingleToast("签到时间不足不能领取")
                    1 -> openBox(mBoxList[1])
                    2 -> ToastUtils.showSingleToast("您已经领取过啦")
                }
            }
        } else if (v == findViewById<ImageView>(R.id.mBox3Btn)) {
            if (mBoxList.size > 2) {
                when (mBoxList[2].status) {
                    0 -> ToastUtils.showSingleToast("签到时间不足不能领取")
                    1 -> openBox(mBoxList[2])
                    2 -> ToastUtils.showSingleToast("您已经领取过啦")
                }
            }
        } else if (v == findViewById<ImageView>(R.id.mBox4Btn)) {
            // Box 4 needs at least four entries, the same size that loadBoxes requires before
            // drawing anything.
            if (mBoxList.size > 3) {
                when (mBoxList[3].status) {
                    0 -> ToastUtils.showSingleToast("签到时间不足不能领取")
                    1 -> openBox(mBoxList[3])
                    2 -> ToastUtils.showSingleToast("您已经领取过啦")
                }
            }
        }
    }

    /**
     * mTaskNow is set before the fetch so the stale-reply check in getDayTaskList sees the new
     * tab. Tapping the tab already shown still refetches, and values other than the two tab codes
     * change nothing.
     */
    private fun switchTaskList(task: Int) {
        if (task == TASK_NEWBIE) {
            mTaskNow = TASK_NEWBIE
            getDayTaskList(mTaskNow)
            // The active tab gets orange text and a visible flag view, and the other tab gets
            // common_h2 text and a hidden flag; both branches set all four views so no mixed state
            // remains.
            findViewById<TextView>(R.id.mNewbieTaskBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.orange, theme))
            findViewById<TextView>(R.id.mDailyTaskBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<View>(R.id.mNewbieTaskFlag).visibility = View.VISIBLE
            findViewById<View>(R.id.mDailyTaskFlag).visibility = View.GONE
        } else if (task == TASK_DAILY) {
            mTaskNow = TASK_DAILY
            getDayTaskList(mTaskNow)
            findViewById<TextView>(R.id.mNewbieTaskBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.common_h2, theme))
            findViewById<TextView>(R.id.mDailyTaskBtn).setTextColor(ResourcesCompat.getColor(resources, R.color.orange, theme))
            findViewById<View>(R.id.mNewbieTaskFlag).visibility = View.GONE
            findViewById<View>(R.id.mDailyTaskFlag).visibility = View.VISIBLE
        }
    }

    /**
     * Draws the boxes only when the server sent exactly four; any other count leaves all box views
     * as they were, even though onClick still reads whatever entries exist.
     */
    private fun loadBoxes() {
        if (mBoxList.size == 4) {
            //箱1
            when (mBoxList[0].status) {
                0 -> {
                    findViewById<ImageView>(R.id.mBox1Btn).setImageResource(R.drawable.ic_sign_no)
                    findViewById<ImageView>(R.id.mOpenPrompt1View).visibility = View.GONE
                    findViewById<TextView>(R.id.mBox1DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox1DescTv).text = "累计签到7天"
                }
                1 -> {
                    findViewById<ImageView>(R.id.mBox1Btn).setImageResource(R.drawable.ic_sign_finished)
                    findViewById<ImageView>(R.id.mOpenPrompt1View).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox1DescTv).visibility = View.GONE
                }
                2 -> {
                    findViewById<ImageView>(R.id.mBox1Btn).setImageResource(R.drawable.opened_box1)
                    findViewById<TextView>(R.id.mBox1DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox1DescTv).text = "已领取"
                    findViewById<ImageView>(R.id.mOpenPrompt1View).visibility = View.GONE
                }
            }

            //箱2
            when (mBoxList[1].status) {
                0 -> {
                    findViewById<ImageView>(R.id.mBox2Btn).setImageResource(R.drawable.ic_sign_no)
                    findViewById<ImageView>(R.id.mOpenPrompt2View).visibility = View.GONE
                    findViewById<TextView>(R.id.mBox2DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox2DescTv).text = "累计签到14天"
                }
                1 -> {
                    findViewById<ImageView>(R.id.mBox2Btn).setImageResource(R.drawable.ic_sign_finished)
                    findViewById<ImageView>(R.id.mOpenPrompt2View).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox2DescTv).visibility = View.GONE
                }
                2 -> {
                    findViewById<ImageView>(R.id.mBox2Btn).setImageResource(R.drawable.opened_box2)
                    findViewById<TextView>(R.id.mBox2DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox2DescTv).text = "已领取"
                    findViewById<ImageView>(R.id.mOpenPrompt2View).visibility = View.GONE
                }
            }

            //箱3
            when (mBoxList[2].status) {
                0 -> {
                    findViewById<ImageView>(R.id.mBox3Btn).setImageResource(R.drawable.ic_sign_no)
                    findViewById<ImageView>(R.id.mOpenPrompt3View).visibility = View.GONE
                    findViewById<TextView>(R.id.mBox3DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox3DescTv).text = "累计签到21天"
                }
                1 -> {
                    findViewById<ImageView>(R.id.mBox3Btn).setImageResource(R.drawable.ic_sign_finished)
                    findViewById<ImageView>(R.id.mOpenPrompt3View).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox3DescTv).visibility = View.GONE
                }
                2 -> {
                    findViewById<ImageView>(R.id.mBox3Btn).setImageResource(R.drawable.opened_box3)
                    findViewById<TextView>(R.id.mBox3DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox3DescTv).text = "已领取"
                    findViewById<ImageView>(R.id.mOpenPrompt3View).visibility = View.GONE
                }
            }

            //箱4
            when (mBoxList[3].status) {
                0 -> {
                    findViewById<ImageView>(R.id.mBox4Btn).setImageResource(R.drawable.ic_sign_no)
                    findViewById<ImageView>(R.id.mOpenPrompt4View).visibility = View.GONE
                    findViewById<TextView>(R.id.mBox4DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox4DescTv).text = "累计签到28天"
                }
                1 -> {
                    findViewById<ImageView>(R.id.mBox4Btn).setImageResource(R.drawable.ic_sign_finished)
                    findViewById<ImageView>(R.id.mOpenPrompt4View).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox4DescTv).visibility = View.GONE
                }
                2 -> {
                    findViewById<ImageView>(R.id.mBox4Btn).setImageResource(R.drawable.opened_box4)
                    findViewById<TextView>(R.id.mBox4DescTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mBox4DescTv).text = "已领取"
                    findViewById<ImageView>(R.id.mOpenPrompt4View).visibility = View.GONE
                }
            }
        }
    }

    /**
     * This reply counts as success only when code is the string "10000" and result.status is 1;
     * every other outcome, including a null result, falls through to the not-signed-in texts.
     */
    private fun getCheckState() {

        val bookApi = BookApi.getInstance()
        bookApi.getSignState()
                .subscribe(object : SimpleEasySubscriber<SignResp>() {
                    override fun onSuccess(t: SignResp?) {
                        super.onSuccess(t)
                        if (t?.code == "10000" && t != null) {
                            val result = t.result
                            if (result != null && result.status == 1) {
                                findViewById<ImageView>(R.id.mCheckBtn).setImageResource(R.drawable.ic_task_sign)
                                findViewById<TextView>(R.id.mCheckStateTv).text = "已签到"
                                // A missing signnum is shown as 0 days.
                                findViewById<TextView>(R.id.mCheckTimeTv).text = "累计签到" + (t.result?.signnum
                                        ?: 0) + '天'
                                // Returning here skips the fallback below, which would otherwise
                                // overwrite the signed-in texts.
                                return
                            }
                        }
                        findViewById<TextView>(R.id.mCheckStateTv).text = "签到"
                        findViewById<ImageView>(R.id.mCheckBtn).setImageResource(R.drawable.ic_task_sign)
                        findViewById<TextView>(R.id.mCheckTimeTv).text = "领取+50书券"
                    }

                })
    }

    /**
     * Signs in, then refreshes whatever signing in can change: the box list, since more sign-in
     * days may unlock boxes, TaskManager's tip and listeners of the account-change event.
     */
    private fun check() {
        showLoadingDialog()

        val bookApi = BookApi.getInstance()
        bookApi.saveSign()
                .subscribe(object : SimpleEasySubscriber<DailySignResp>() {
                    override fun onSuccess(t: DailySignResp?) {
                        super.onSuccess(t)
                        if (t != null && t.code == 200) {
                            // The success toast appears only when rows is present and its booklist
                            // is empty; a null booklist gives no toast, but the texts are still
                            // updated.
                            if (t.rows != null && t.rows?.booklist?.size == 0) {
                                ToastUtils.showSingleToast("签到成功")
                            }
                            findViewById<TextView>(R.id.mCheckStateTv).text = "已签到"
                            findViewById<ImageView>(R.id.mCheckBtn).setImageResource(R.drawable.ic_task_sign)
                            findViewById<TextView>(R.id.mCheckTimeTv).text = "累计签到" + (t.rows?.signnum
                                    ?: 0) + '天'
                            // The box list is fetched again, not changed locally, because only the
                            // server knows which boxes the new sign-in count unlocks.
                            getBoxList()
                            TaskManager.initTip()
                            EventManager.postAccChangeEvent()
                        } else {
                            // Shows the server's message when there is one and the generic failure
                            // text otherwise, which covers a null reply as well.
                            ToastUtils.showSingleToast(if (TextUtils.isEmpty(t?.msg)) "签到失败" else t?.msg)
                        }
                    }

                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                        // Transport failures always get the generic text, since no server message
                        // is available.
                        ToastUtils.showSingleToast("签到失败")
                    }

                    override fun onFinish(suc: Boolean, result: DailySignResp?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        // The dialog is closed here and not in onSuccess or onFail, so it closes
                        // once whichever of those runs.
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * Replaces the box list only on code 200 with non-null rows; any other reply or a failure
     * keeps the previous boxes on screen.
     */
    private fun getBoxList() {
        val bookApi = BookApi.getInstance()
        bookApi.getBoxList().subscribe(object : SimpleEasySubscriber<GetBoxListResp>() {
            override fun onSuccess(t: GetBoxListResp?) {
                super.onSuccess(t)
                if (t != null && t.code == 200) {
                    val boxes = t.rows
                    if (boxes != null) {
                        // The list is cleared and refilled instead of reassigned because mBoxList
                        // is a val and the same list object is kept.
                        mBoxList.clear()
                        mBoxList.addAll(boxes)
                        loadBoxes()
                    }
                }
            }


            override fun onFail(reason: String?) {
                super.onFail(reason)
            }
        })
    }

    /**
     * box is an element of mBoxList taken in onClick, and the server identifies it by its days
     * value.
     */
    private fun openBox(box: GetBoxListResp.Box) {
        showLoadingDialog()
        BookApi.getInstance()
                .openBox(box.days)
                .subscribe(object : SimpleEasySubscriber<OpenBoxResp>() {
                    override fun onSuccess(t: OpenBoxResp?) {
                        super.onSuccess(t)
                        if (t != null && t.code == 200) {
                            // Setting the status on that same object updates mBoxList too, so
                            // loadBoxes can draw the box as opened and a second click gives the
                            // already-claimed toast without another fetch.
                            box.status = 2
                            loadBoxes()
                            ToastUtils.showSingleToast("成功领取" + (t.rows?.ticket
                                    ?: null) + "书券")
                            EventManager.postAccChangeEvent()
                        } else {
                            // Uses the server's message when there is one; otherwise the generic
                            // failure text suggesting a network check.
                            ToastUtils.showSingleToast(if (TextUtils.isEmpty(t?.msg)) "开箱失败,请检查下网络" else t?.msg)
                        }
                    }


                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                        ToastUtils.showSingleToast("开箱失败,请检查下网络")
                    }

                    override fun onFinish(suc: Boolean, result: OpenBoxResp?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        // Closes the dialog that openBox showed before the request.
                        dismissLoadingDialog()
                    }
                })
    }

    override fun finish() {
        super.finish()
        // Plays the slide-out animation on every finish, whether it comes from the title bar's
        // back action or from elsewhere.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
