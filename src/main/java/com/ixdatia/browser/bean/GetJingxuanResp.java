/*
 * Picks-page reply: slides, several book lists and a timed free list.
 */
package com.ixdatia.browser.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetJingxuanResp extends Base {

    public Jingxuan rows;

    public static class Jingxuan {
        public List<SlideInfo> slide;
        public List<Books.Book> recommend;
        /**
         * new is a Java keyword, so the field takes another name and Gson maps the key to it;
         * getNew reads it back.
         */
        @SerializedName("new")
        public List<Books.Book> newBooks;
        public List<Books.Book> end;
        public List<Books.Book> fine;
        public FreeLimit free;

        public List<Books.Book> getNew() {
            return newBooks;
        }
    }

    /**
     * Books free for sec more seconds.
     */
    public static class FreeLimit {
        public int sec;
        public List<Books.Book> bookList;
    }
}
