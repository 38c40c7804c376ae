package com.ixdatia.browser.bean;

import java.util.List;

public class BannerResp extends BaseBean {

    public List<BannerInfo> result;

    /**
     * jump_id 1 opens the mall, 2 the snatch page.
     */
    public static class BannerInfo {
        public String banner_pic;
        public String banner_url;
        public Integer jump_id;
    }
}
