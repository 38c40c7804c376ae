/*
 * A comment with its replies in sub; the Integer fields may be null, while user_id, an int, reads
 * 0 when absent.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class Comment {
    public Integer id;
    public int user_id;
    public String nickname;
    public String avatar;
    public String content;
    public String create_at;
    public Integer agree_num;
    public Integer is_agree;
    /**
     * 0 to 5.
     */
    public Integer star;
    public List<SubComment> sub;
}
