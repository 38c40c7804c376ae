/*
 * Reply for one book's detail page: the book itself, two lists of related books, and its first and
 * second chapter entries, all grouped under rows.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class BookDetailWrapper extends Base {

    public BookDetailBundle rows;

    public class BookDetailBundle {
        public Books.Book bookInfo;//书籍信息
        public List<Books.Book> allLike;
        public List<Books.Book> similar;
        public BookCatalogs.BookCatalog firstChapter;
        public BookCatalogs.BookCatalog secondChapter;

    }
}
