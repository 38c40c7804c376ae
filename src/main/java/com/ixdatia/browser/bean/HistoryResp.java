/*
 * Reply type for history calls; adds nothing to BaseBean.
 */
package com.ixdatia.browser.bean;

public class HistoryResp extends BaseBean {
}
