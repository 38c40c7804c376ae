/*
 * A page of books in rows, returned by getNanMoreLook and getNvMoreLook.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class BookListResp extends Base {
    public List<Books.Book> rows;
}
