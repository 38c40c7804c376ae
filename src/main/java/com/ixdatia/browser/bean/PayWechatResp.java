/*
 * An order id plus the signed fields a WeChat Pay app request needs, all kept as strings.
 */
package com.ixdatia.browser.bean;

public class PayWechatResp extends Base {

    public PayWechat rows;

    public static class PayWechat {
        public String order_id;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
