/*
 * Search hot words as plain strings, one per list entry.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class HotWordsResp extends BaseBean {
    public List<String> result;
}
