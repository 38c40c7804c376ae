package com.ixdatia.browser.bean;

import java.util.List;

/**
 * Body of the shelf sync: books added (post) and removed (delete) since the last sync.
 */
public class UserShelfInfo {

    public Data data = new Data();

    public static class Data {
        public List<ShortInfo> post;
        public List<ShortInfo> delete;
    }

    public static class ShortInfo {
        public int book_id;
        public long read_time;
    }
}
