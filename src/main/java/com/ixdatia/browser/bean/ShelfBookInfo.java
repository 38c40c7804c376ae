/*
 * Shelf snapshot for one device: a list of book ids with the time each was read; data starts
 * non-null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class ShelfBookInfo {
   public Book data = new Book();

    public static class Book {
        public String dev_id;
        public List<BookInfo> book;
        public static class BookInfo{
            public int book_id;
            public long read_time;
        }
    }

}
