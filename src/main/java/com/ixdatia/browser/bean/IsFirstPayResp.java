/*
 * rows holds firstpayst, an int that reads 0 when absent.
 */
package com.ixdatia.browser.bean;

public class IsFirstPayResp extends Base {

    public FirstPay rows;

    public static class FirstPay {
        public int firstpayst;
    }
}
