package com.ixdatia.browser.bean;

/**
 * code "90011": the reading reward is not earned yet.
 */
public class ReadRewardResp extends BaseBean {

    public ReadRewardBean result;

    public static class ReadRewardBean {
        public int coin;
    }
}
