/*
 * result carries k_coin as a long, unlike WalletResp's int k_coin.
 */
package com.ixdatia.browser.bean;

public class MineResp extends BaseBean {

    public Mine result;

    public static class Mine {
        public long k_coin;

        public long getK_coin() {
            return k_coin;
        }
    }
}
