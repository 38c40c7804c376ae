/*
 * Box-opening reply; rows.ticket is an int, 0 when absent.
 */
package com.ixdatia.browser.bean;

public class OpenBoxResp extends Base {

    public OpenBox rows;

    public static class OpenBox {
        public int ticket;
    }
}
