/*
 * One page of books from getBangdanBooks, parsed into rows of Books.Book.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class BangdanBooks extends Base {
    public List<Books.Book> rows;
}
