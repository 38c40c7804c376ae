package com.ixdatia.browser.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsResp extends BaseBean {

    public List<GoodsInfo> result;

    /**
     * coin is the price in coins; group_id 1 is exchanged in a dialog.
     */
    public static class GoodsInfo implements Serializable {
        public int id;
        public String title;
        public String tages;
        public int coin;
        public String price;
        public String image_url;
        public Integer group_id;
    }
}
