/*
 * Subcategories in rows; getRows returns the same list or null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SubCatesResp extends Base {

    public List<NovelCate> rows;

    public List<NovelCate> getRows() {
        return rows;
    }
}
