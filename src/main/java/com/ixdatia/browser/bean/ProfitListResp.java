/*
 * One page of coin earnings with page_index and total_page; each entry has a time and coins.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class ProfitListResp extends BaseBean {

    public ResultBean result;

    public static class ResultBean {
        public int page_index;
        public int total_page;
        public List<ListBean> list;

        /**
         * created_at in milliseconds.
         */
        public static class ListBean {
            /**
             * A long, because a millisecond count passes the int range.
             */
            public long created_at;
            public int coin;
        }
    }
}
