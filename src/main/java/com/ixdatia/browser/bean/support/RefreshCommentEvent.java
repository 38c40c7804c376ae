/*
 * Event naming one book by id for a comment refresh.
 */
package com.ixdatia.browser.bean.support;

public class RefreshCommentEvent {
    public int bookId;

    public RefreshCommentEvent(int book_id) {
        bookId = book_id;
    }
}
