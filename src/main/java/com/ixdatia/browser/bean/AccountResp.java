/*
 * Account balances: rows carries bookcoins and booktickets, both as strings.
 */
package com.ixdatia.browser.bean;

public class AccountResp extends Base {

    public Account rows;

    public static class Account {
        public String bookcoins;
        public String booktickets;
    }
}
