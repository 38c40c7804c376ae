/*
 * A page of the user's snatch records; total_page is an Integer, null when the page count is
 * absent.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SnatchRecordResp extends BaseBean {

    public RecordResult result;

    public static class RecordResult {
        public List<RecordList> list;
        public Integer total_page;

        /**
         * One round the user joined; u_tatus is the user's state in it, user_lucky_list the
         * user's numbers.
         */
        public static class RecordList {
            public int id;
            public String title;
            public String image_url;
            public String periods_name;
            public int lucky_number;
            /**
             * user_partake, lucky_number and the two counts are ints and read 0 when missing.
             */
            public int user_partake;
            public String u_status_name;
            public int u_tatus;
            /**
             * Can be null when the key is absent, so check it before iterating.
             */
            public List<Integer> user_lucky_list;
            public String avatar;
            public String open_time;
            public int fulfil_number;
            public int total_number;
        }
    }
}
