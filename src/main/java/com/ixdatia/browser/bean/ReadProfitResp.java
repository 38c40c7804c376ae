/*
 * Coins earned: today's total and two reading rewards, ints defaulting to 0.
 */
package com.ixdatia.browser.bean;

public class ReadProfitResp extends BaseBean {

    public ReadProfit result;

    public static class ReadProfit {
        public int today_coin;
        public int read_coin;
        public int read60_coin;
    }
}
