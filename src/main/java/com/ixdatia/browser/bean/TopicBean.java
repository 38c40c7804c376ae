/*
 * A topic row: server fields with getters, plus two client-only ad fields. The getters return
 * fields unchanged; type, intro and intro_img have none and are read as fields.
 */
package com.ixdatia.browser.bean;

import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * A topic of the original channel; type 4 is a book. is_ad and adView are set on the client for
 * ad rows and never stored.
 */
public class TopicBean {
    public int id;
    public int type;
    public int book_id;
    public int source_id;
    public String book_name;
    public String book_author;
    public String book_intro;
    public String book_img;
    public String title;
    public String intro;
    public String intro_img;
    public String content_guide;
    public String content;
    public String content_img;
    /**
     * Both are 0 when the server omits them, so guard before using them as a ratio.
     */
    public int content_img_width;
    public int content_img_height;
    public String publish_time;
    public int comments_num;
    public int praised_num;
    /**
     * An int flag, so a missing key reads 0.
     */
    public int is_praised;
    /**
     * transient keeps Java serialization and, by default, Gson from writing or reading it, so
     * after parsing is_ad is 0 and adView null.
     */
    public transient int is_ad;
    public transient NativeExpressADView adView;

    public int getId() {
        return id;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getSource_id() {
        return source_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public String getBook_author() {
        return book_author;
    }

    public String getBook_intro() {
        return book_intro;
    }

    public String getBook_img() {
        return book_img;
    }

    public String getTitle() {
        return title;
    }

    public String getContent_guide() {
        return content_guide;
    }

    public String getContent() {
        return content;
    }

    public String getContent_img() {
        return content_img;
    }

    public int getContent_img_width() {
        return content_img_width;
    }

    public int getContent_img_height() {
        return content_img_height;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public int getComments_num() {
        return comments_num;
    }

    public int getPraised_num() {
        return praised_num;
    }

    /**
     * Returns the raw int, not a boolean; callers compare it to a value.
     */
    public int is_praised() {
        return is_praised;
    }
}
