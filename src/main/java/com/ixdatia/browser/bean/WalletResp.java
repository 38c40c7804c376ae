/*
 * Wallet balances in result: current, total and today's coins, all ints.
 */
package com.ixdatia.browser.bean;

public class WalletResp extends BaseBean {

    public Wallet result;

    public static class Wallet {
        public int k_coin;
        public int total_coin;
        public int today_coin;
    }
}
