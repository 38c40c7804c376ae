/*
 * Wraps the report under a data field; the inner class is filled once through its nine-argument
 * constructor.
 */
package com.ixdatia.browser.bean;

/**
 * Body of a chapter error report.
 */
public class FeedBack {

    public FeedBackInnter data;

    public FeedBack(FeedBackInnter data) {
        this.data = data;
    }

    public static class FeedBackInnter {
        public int book_id;
        public int type;
        public String content;
        public String title;
        public String version;
        public String alias;
        public int platform;
        public String channel;
        public int chapter;

        /**
         * Arguments are positional and several share a type: book_id, type, platform and chapter
         * are all int, so swapping two of them compiles and sends wrong values.
         */
        public FeedBackInnter(int book_id, int type, String content, String title, String version,
                              String alias, int platform, String channel, int chapter) {
            this.book_id = book_id;
            this.type = type;
            this.content = content;
            this.title = title;
            this.version = version;
            this.alias = alias;
            this.platform = platform;
            this.channel = channel;
            this.chapter = chapter;
        }
    }
}
