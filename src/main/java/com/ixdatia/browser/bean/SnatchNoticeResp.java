/*
 * Snatch notices in result, one plain string per notice.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SnatchNoticeResp extends BaseBean {
    public List<String> result;
}
