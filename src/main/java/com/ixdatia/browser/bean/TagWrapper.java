/*
 * Reply listing the tags of one category; cate_id and every tag_id default to zero, and a Tag is
 * built from an id and a title.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class TagWrapper extends Base {

    public String cate_name;
    public Integer cate_id = 0;

    public List<Tag> rows;

    public static class Tag {

        public Integer tag_id = 0;
        public String title;

        public Tag(int i, String title) {
            tag_id = i;
            this.title = title;
        }
    }


}
