package com.ixdatia.browser.bean;

import java.util.List;

/**
 * Ad slots: pos_id 1 splash, 2 original list, 5 search, 6 reader, 7 end of book, 8 home.
 * status 1 turns a slot on; sdk_id picks the ad SDK.
 */
public class AdInfoResp extends BaseBean {

    public List<AdBean> result;

    public List<AdBean> getResult() {
        return result;
    }

    public static class AdBean {
        public int pos_id;
        public int status;
        public int sdk_id;

        public int getPos_id() {
            return pos_id;
        }

        public int getStatus() {
            return status;
        }
    }
}
