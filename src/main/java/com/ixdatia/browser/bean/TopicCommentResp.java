/*
 * A page of topic comments: total_page and total_number are Integers and may be null, while each
 * comment's counts default to 0.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class TopicCommentResp extends BaseBean {

    public CommentResult result;

    public static class CommentResult {
        public List<CommentBean> list;
        public Integer total_page;
        public Integer total_number;
    }

    public static class CommentBean {
        public int id;
        public String avatar;
        public String nickname;
        public String content;
        public String create_time;
        public int praised_num;
        public int is_praised;
    }
}
