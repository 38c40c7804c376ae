package com.ixdatia.browser.bean;

public class MineResp extends BaseBean {

    public Mine result;

    public static class Mine {
        public int k_coin;

        public int getK_coin() {
            return k_coin;
        }
    }
}
