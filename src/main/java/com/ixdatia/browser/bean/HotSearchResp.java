/*
 * A BaseBean subtype that declares no fields of its own.
 */
package com.ixdatia.browser.bean;

public class HotSearchResp extends BaseBean {
}
