/*
 * Comment list in rows; getRows returns that same list, or null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class GetCommentsResp extends Base {

    public List<Comment> rows;

    public List<Comment> getRows() {
        return rows;
    }
}
