/*
 * Zone reply: d1 holds slides, while d2, d3 and d4 hold book lists.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class ZoneResp extends Base {

    public Zone rows;

    public static class Zone {
        public List<SlideInfo> d1;

        public List<Books.Book> d2;

        public List<Books.Book> d3;

        public List<Books.Book> d4;
    }
}
