package com.ixdatia.browser.bean;

/**
 * This week's reading time as last known: date "yyyy年-MM月dd日", readtime in milliseconds.
 */
public class LocalReadTime {
    public String date;
    public long readtime;
}
