/*
 * A page of feedback entries, each pairing the user's content with the reply, their times and
 * avatars; total_page may be null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class FeedBackResp extends BaseBean {

    public FeedBackResult result;

    public static class FeedBackResult {
        public List<FeedBackBean> list;
        public Integer total_page;

        public static class FeedBackBean {
            public String content;
            public String create_at;
            public String reply;
            public String reply_at;
            public String service_avatar;
            public String user_avatar;
        }
    }
}
