/*
 * Hot books in result, each with cover, name, author and both book and source ids.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class HotResp extends BaseBean {

    public List<HotBean> result;

    public static class HotBean {
        public String corver_url;
        public String name;
        public String author;
        public int source_id;
        public int book_id;
    }
}
