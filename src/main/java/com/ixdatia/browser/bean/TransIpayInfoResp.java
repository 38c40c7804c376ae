package com.ixdatia.browser.bean;

public class TransIpayInfoResp extends Base {

    public TransIpayInfo rows;

    /**
     * data is the signed order string.
     */
    public static class TransIpayInfo {
        public String order_id;
        public String data;
    }
}
