/*
 * A single Books.Book in result, as getBookDetail(sid, nid) returns.
 */
package com.ixdatia.browser.bean;

public class BookResp extends BaseBean {

    public Books.Book result;

    public Books.Book getResult() {
        return result;
    }
}
