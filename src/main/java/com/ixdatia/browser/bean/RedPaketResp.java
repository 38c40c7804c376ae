/*
 * A BaseBean subtype with no fields of its own.
 */
package com.ixdatia.browser.bean;

public class RedPaketResp extends BaseBean {
}
