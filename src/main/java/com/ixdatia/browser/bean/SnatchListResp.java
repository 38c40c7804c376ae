/*
 * The current snatch round: its status, period name and entries, each a SnatchResp.SnatchBean.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SnatchListResp extends BaseBean {

    public SnatchList result;

    /**
     * status 1: the round is running.
     */
    public static class SnatchList {
        public int status;
        public String periods_name;
        public List<SnatchResp.SnatchBean> list;
    }
}
