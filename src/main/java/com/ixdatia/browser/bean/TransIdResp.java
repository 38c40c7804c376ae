/*
 * rows carries a single order_id string for a transaction.
 */
package com.ixdatia.browser.bean;

public class TransIdResp extends Base {

    public TransId rows;

    public static class TransId {
        public String order_id;
    }
}
