package com.ixdatia.browser.bean;

import java.util.List;

public class ChaptersCacheResp extends BaseBean {

    public List<ResultBean> result;

    public static class ResultBean {
        public int _id;
        /**
         * The chapter's raw data, turned into text by BookApi.loadFromChapters.
         */
        public String chapters;

        public int get_id() {
            return _id;
        }
    }
}
