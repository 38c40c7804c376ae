package com.ixdatia.browser.commonViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.TopicBean
import com.ixdatia.browser.utils.imgloader.ImgLoader

/**
 * One row of the original (原创) feed: a book (type 4) shows its cover, name, intro and author;
 * any other topic its picture, title, guide text and praise/comment counts.
 */
class OriginalItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_original_item, this, true)
    }

    fun setData(topic: TopicBean) {
        val isBook = topic.type == 4
        findViewById<TextView>(R.id.tvTopicTitle).text = if (isBook) topic.book_name else topic.title
        findViewById<TextView>(R.id.tvTopicContent).text = if (isBook) topic.book_intro else topic.content_guide ?: topic.intro
        findViewById<TextView>(R.id.tvTopicInfo).text = if (isBook) topic.book_author else "${topic.praised_num}赞 · ${topic.comments_num}评论"
        ImgLoader.loadBookCover(findViewById<SimpleDraweeView>(R.id.sdvTopicImg), if (isBook) topic.book_img else topic.intro_img)
    }
}
