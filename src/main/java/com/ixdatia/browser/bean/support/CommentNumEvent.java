/*
 * Immutable event: id and num are set once in the constructor and only read through getters.
 */
package com.ixdatia.browser.bean.support;

/**
 * New comment count of one topic.
 */
public class CommentNumEvent {
    private int id;
    private int num;

    public CommentNumEvent(int id, int num) {
        this.id = id;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }
}
