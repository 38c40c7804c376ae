package com.ixdatia.browser.bean;

public class FlagResp extends BaseBean {

    public Flag result;

    public static class Flag {
        /** 1 while a feedback reply is unread. */
        public int flag;
    }
}
