package com.ixdatia.browser.bean;

/**
 * status 0 to do, 1 reward ready, 2 done.
 */
public class TaskItemInfo {
    public int id;
    public int type;
    public int status;
}
