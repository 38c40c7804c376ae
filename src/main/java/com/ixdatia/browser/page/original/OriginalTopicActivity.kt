/*
 * Shows one topic whose id arrives in the launch intent, with its text, counts, optional image and
 * optional linked book. configViews reads the id, wires the back, comment, like and retry clicks,
 * and shows or hides a no-network panel; initDatas requests the topic and TopicInfoSubscriber
 * fills the views. praiseState is shared between that subscriber and doPraise, which flips it
 * after each successful like or unlike request. The activity registers with EventBus in
 * configViews and unregisters in onDestroy, so it receives comment-count updates in between.
 */
package com.ixdatia.browser.page.original

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.CardView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.barlibrary.ImmersionBar
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.BookResp
import com.ixdatia.browser.bean.TopicInfoResp
import com.ixdatia.browser.bean.support.CommentNumEvent
import com.ixdatia.browser.bean.support.RefreshPraiseEvent
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.detail.BookIntroAct
import com.ixdatia.browser.page.detail.moreComment.MoreOriginalCommentActivity
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**原创话题 */
class OriginalTopicActivity : BaseActivity() {

    /**
     * Topic being shown; stays 0 when the intent carries no "topic_id" extra, and is sent as-is in
     * every request.
     */
    private var topicId = 0
    /**
     * 1 means the current user has praised the topic, any other value means not; set from the
     * server response and flipped after a successful toggle.
     */
    private var praiseState = 0


    companion object Factory {
        /**
         * The operator invoke lets callers write OriginalTopicActivity.Factory(activity, id) or
         * OriginalTopicActivity(activity, id) to launch the page with the id extra.
         */
        operator fun invoke(context: Activity, topicId: Int) {
            context.startActivity(Intent(context, OriginalTopicActivity::class.java).apply {
                putExtra("topic_id", topicId)
            })
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }

        /**
         * Alias of invoke, for callers that prefer an explicit method name.
         */
        fun start(context: Activity, topicId: Int) = invoke(context, topicId)
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).reset().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_original_topic
    }

    override fun getPageName(): String {
        return "原创话题页面"
    }

    override fun configViews() {
        // Registration comes first so no CommentNumEvent is missed; EventBus throws if the same
        // object registers twice, so this must run only once per instance.
        EventBus.getDefault().register(this)
        initStatusBar()
        topicId = intent.getIntExtra("topic_id", 0)
        (findViewById(R.id.title_bar) as TitleView).setOnClickLeftListener ( object :
            TitleView.OnLeftClickListener{
            override fun onLeftClick() {
                finish()
            }

        })
        ImgLoader.loadResImg(findViewById(R.id.mGifImg) as SimpleDraweeView,R.mipmap.gif_transcoding)
        (findViewById(R.id.commentLayout) as LinearLayout).setOnClickListener (object : View.OnClickListener{


            override fun onClick(v: View?) {
                // Opens the comment list for this topic; the returned count reaches this page
                // later through the CommentNumEvent handler.
                MoreOriginalCommentActivity(this@OriginalTopicActivity,topicId,false)
            }
        })
        (findViewById(R.id.likeLayout) as LinearLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View) {
                doPraise()
            }

        })
        // Reflects connectivity only at configuration time; the retry button re-checks it.
        if (NetworkUtils.isConnected()) {
            (findViewById(R.id.mNoNetContainer) as View).visibility = View.GONE
        } else {
            (findViewById(R.id.mNoNetContainer) as View).visibility = View.VISIBLE
        }
        (findViewById(R.id.tvbutton) as TextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // When still offline, the retry button sends the user to the wireless settings
                // screen instead of requesting data.
                if (NetworkUtils.isConnected()) {
                    (findViewById(R.id.mNoNetContainer) as View).visibility = View.GONE
                    initDatas()
                } else {
                    (findViewById(R.id.mNoNetContainer) as View).visibility = View.VISIBLE
                    startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
                }
            }

        })
        XsApp.getInstance().trackEvent(UiStrings.ORIGINAL_TOPIC_PAGE)
    }

    /**
     * Shows the loading panel, which only TopicInfoSubscriber.onSuccess hides, and only when the
     * response carries a result.
     */
    override fun initDatas() {
        (findViewById(R.id.mNoNetContainer) as View).visibility = View.GONE
        (findViewById(R.id.llLoading) as RelativeLayout).visibility = View.VISIBLE
        BookApi.getInstance().getTopicInfo(topicId)
            .subscribe(TopicInfoSubscriber())
    }

    /**
     * Inner class so it can reach the activity's views and write praiseState.
     */
    inner class TopicInfoSubscriber : SimpleEasySubscriber<TopicInfoResp>() {
        override fun onSuccess(topicInfoResp: TopicInfoResp?) {
            super.onSuccess(topicInfoResp)
            // A null response or null result skips the whole block, so the loading panel stays
            // visible.
            val topicBean = topicInfoResp?.getResult()
            topicBean?.run {
                (findViewById(R.id.llLoading) as RelativeLayout).visibility = View.GONE
                (findViewById(R.id.titleTv) as TextView).text = topicBean.getTitle()
                (findViewById(R.id.guideTv) as TextView).text = topicBean.getContent_guide()
                (findViewById(R.id.contentTv) as TextView).text = topicBean.getContent()
                (findViewById(R.id.timeTv) as TextView).text = ResponseChecker.formatTime(topicBean.getPublish_time().toString())
                (findViewById(R.id.commentTv) as TextView).text = topicBean.getComments_num().toString()
                (findViewById(R.id.likeTv) as TextView).text = topicBean.getPraised_num().toString()
                // Stored so that doPraise knows which direction the next toggle goes.
                praiseState = topicBean.is_praised()
                if (topicBean.is_praised() == 1) {
                    (findViewById(R.id.likeImg) as ImageView).setImageResource(R.drawable.ic_topic_like)
                } else {
                    (findViewById(R.id.likeImg) as ImageView).setImageResource(R.drawable.ic_topic_unlike)
                }
                ImgLoader.loadBookCover(findViewById(R.id.bookImg) as SimpleDraweeView, topicBean.getBook_img())
                // A zero height would divide by zero, so the image card is hidden instead; for
                // example, width 600 and height 300 gives a ratio of 2.0 passed to the loader.
                if (topicBean.getContent_img_height() > 0) {
                    val radio = topicBean.getContent_img_width().toFloat() / topicBean.getContent_img_height().toFloat()
                    ImgLoader.loadImg(findViewById(R.id.contentImg) as SimpleDraweeView, topicBean.getContent_img(), radio)
                    (findViewById(R.id.cardCenter) as CardView).visibility = View.VISIBLE
                } else {
                    (findViewById(R.id.cardCenter) as CardView).visibility = View.GONE
                }
                val bookId = topicBean.getBook_id()
                val sourceId = topicBean.getSource_id()
                // Book id 0 means no linked book, so the whole book section is hidden and the read
                // button gets no listener.
                if(bookId == 0){
                    (findViewById(R.id.originalLayout) as LinearLayout).visibility = View.GONE
                }else{
                    (findViewById(R.id.originalLayout) as LinearLayout).visibility = View.VISIBLE
                    (findViewById(R.id.bookName) as TextView).text = topicBean.getBook_name()
                    (findViewById(R.id.bookAuthor) as TextView).text = "作者：" + topicBean.getBook_author()
                    (findViewById(R.id.readTv) as TextView).setOnClickListener(ReadClickListener(sourceId, bookId,this@OriginalTopicActivity,topicInfoResp!!))
                    // The span covers characters 0 to 3, the four-character label without its
                    // colon; the book intro that follows stays in normal weight.
                    val builder = SpannableStringBuilder("内容简介：" + topicBean.getBook_intro())
                    builder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        4,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    );
                    (findViewById(R.id.bookContent) as TextView).text = builder
                }
                // Reported for every loaded topic, even when there is no linked book.
                XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_TOPIC_BOOK_SHOW, "${topicBean.getBook_name()} ${topicBean.getId()}")
            }

        }

        /**
         * On failure the no-network panel is shown so the user can retry through the button wired
         * in configViews.
         */
        override fun onFail(reason: String?) {
            super.onFail(reason)
            (findViewById(R.id.mNoNetContainer) as View).visibility = View.VISIBLE
        }
    }

    /**
     * A nested rather than inner class, so it holds the activity explicitly; resp is used only to
     * label the tracking event.
     */
    class ReadClickListener(private val sourceId: Int, private val bookId: Int,private val act:OriginalTopicActivity,private val resp:TopicInfoResp) : View.OnClickListener {
        override fun onClick(view: View) {
            XsApp.getInstance().trackEventWithValue(UiStrings.ORIGINAL_TOPIC_READ_CLICK, "${resp.getResult()?.getBook_name()} ${resp.getResult()?.getId()}")
            // The source and book ids captured when the topic loaded are what select the book
            // detail.
            act.getBookDetail(sourceId,bookId)
        }
    }
    fun getBookDetail(sourceId:Int, bookId:Int){
        // The loading dialog shown here is closed in onFinish below.
        showLoading()
        BookApi.getSearchInstance().getBookDetail(sourceId, bookId)
            .subscribe(object : SimpleEasySubscriber<BookResp>() {
                override fun onSuccess(bookResp: BookResp?) {
                    super.onSuccess(bookResp)
                    // The intro page opens only for an accepted code, and then the result is
                    // force-unwrapped, so an accepted response without a result throws.
                    if (ResponseChecker.isOk(bookResp?.code)) {
                        BookIntroAct.start(this@OriginalTopicActivity, bookResp?.getResult()!!)
                    }
                }

                // onFinish carries both the success flag and the error, so dismissing here closes
                // the dialog on failure as well as on success.
                override fun onFinish(success: Boolean, stringResp: BookResp?, e: Throwable?) {
                    super.onFinish(success, stringResp, e)
                    dismissLoading()
                }
            })
    }
    private fun doPraise(){
        // Guests are sent to login and no request is made; the like layout stays clickable.
        if(!UserManager.isLogin()){
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
            return
        }
        (findViewById(R.id.likeLayout) as LinearLayout).isClickable = false
        val parameters = HashMap<String, String>()
        parameters["topic_id"] = topicId.toString()
        // A praised topic (state 1) sends "neutral" to withdraw; any other state sends "up"; for
        // example, state 0 becomes "up" and, after success, state 1.
        parameters["type"] = if (praiseState == 1) "neutral" else "up"
        BookApi.getInstance().topicPraise(parameters)
            .subscribe(object :SimpleEasySubscriber<TopicInfoResp>(){
                override fun onSuccess(topicInfoResp: TopicInfoResp?) {
                    super.onSuccess(topicInfoResp)
                    if(ResponseChecker.isOk(topicInfoResp?.code)){
                        // Branches on the state from before the request, then flips it to match
                        // the server and saves the same flag under the key "topic_praise_" plus
                        // the id.
                        if(praiseState ==1){
                            ToastUtils.show("取消成功")
                            (findViewById(R.id.likeImg) as ImageView).setImageResource(R.drawable.ic_topic_unlike)
                            praiseState = 0
                            SPUtils.getInstance().put("topic_praise_$topicId",false)
                        }else{
                            ToastUtils.show("点赞成功")
                            (findViewById(R.id.likeImg) as ImageView).setImageResource(R.drawable.ic_topic_like)
                            praiseState = 1
                            SPUtils.getInstance().put("topic_praise_$topicId",true)
                        }
                        // Lets other registered pages refresh their own praise display.
                        EventBus.getDefault().post(RefreshPraiseEvent())
                        topicInfoResp?.run {
                            // The count shown comes from the server's result rather than being
                            // adjusted locally, so it matches the server.
                            topicInfoResp.getResult()?.let { (findViewById(R.id.likeTv) as TextView).text = it.getPraised_num().toString() }
                        }
                    }
                }

                override fun onFinish(success: Boolean, stringResp: TopicInfoResp?, e: Throwable?) {
                    super.onFinish(success, stringResp, e)
                    (findViewById(R.id.likeLayout) as LinearLayout).isClickable = true
                }
            })
    }
    /**
     * Runs on the main thread because it touches a view; events for other topic ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun join(event: CommentNumEvent){
        if(event.getId() == topicId){
            (findViewById(R.id.commentTv) as TextView).text  = event.getNum().toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in configViews so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }
}
