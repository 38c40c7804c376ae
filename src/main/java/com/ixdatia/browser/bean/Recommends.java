/*
 * Reply for recommendations: rows holds six named book lists and a list of slides.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class Recommends extends Base {

    public Recommend rows;


    public static class Recommend {
        public List<Books.Book> girl;

        public List<Books.Book> boy;

        public List<Books.Book> today;

        public List<Books.Book> hot;

        public List<Books.Book> girl_end;

        public List<Books.Book> boy_end;

        public List<SlideInfo> slide;
    }
}
