package com.ixdatia.browser.bean;

public class SignResp extends BaseBean {

    public SignBean result;

    /**
     * is_sign / status 1: signed today; today_status 0: the sign-in reward is still to show.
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
