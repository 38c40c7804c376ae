/*
 * A page of topics in result.list, with total_page possibly null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class TopicResp extends BaseBean {

    public TopicResult result;

    public static class TopicResult {
        public List<TopicBean> list;
        public Integer total_page;
    }
}
