/*
 * Reply type for opening a snatch; no own fields.
 */
package com.ixdatia.browser.bean;

public class SnatchOpenResp extends BaseBean {
}
