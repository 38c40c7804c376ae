package com.ixdatia.browser.bean;

public class RechargeStateResp extends Base {

    public RechargeState rows;

    /**
     * order_st 0 waiting, 1 paid, else failed.
     */
    public static class RechargeState {
        public int order_st;
    }
}
