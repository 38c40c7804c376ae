/*
 * Holds one reading-history row; every field is public and has a setter that only assigns, so both
 * routes set the same value.
 */
package com.ixdatia.browser.bean;

/**
 * A reading-history row; read_time in seconds. state 1 finished; state_local marks the row's
 * sync state on this device.
 */
public class History {
    public int book_id;
    /**
     * Integer, not int: null stands for an absent value, where book_id falls back to 0.
     */
    public Integer source_id;
    public String book_name;
    public String author;
    public String cover;
    public String cate_name;
    public Integer cate_id;
    public String intro;
    /**
     * state and cate_id are boxed too, so unboxing them into an int throws on null.
     */
    public Integer state;
    public long read_time;
    /**
     * An int, so a row never given a local state holds 0.
     */
    public int state_local;

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setSource_id(Integer source_id) {
        this.source_id = source_id;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setCate_id(Integer cate_id) {
        this.cate_id = cate_id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Takes a long, so an int argument widens without loss.
     */
    public void setRead_time(long read_time) {
        this.read_time = read_time;
    }

    public void setState_local(int state_local) {
        this.state_local = state_local;
    }
}
