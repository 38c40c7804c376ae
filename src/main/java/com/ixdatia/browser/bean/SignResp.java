package com.ixdatia.browser.bean;

public class SignResp extends BaseBean {

    public SignBean result;

    /**
     * is_sign 1: the Ku-coin sign done today; today_status 0: its reward is still to show.
     * status 1 and signnum: the book-ticket sign (the task centre's) done today, and its streak.
     */
    public static class SignBean {
        public int today_status;
        public int is_sign;
        public int status;
        public int signnum;
        public int today_coin;
        public int tomorrow_coin;

        public int is_sign() {
            return is_sign;
        }
    }
}
