/*
 * Reply to an exchange request; it adds no fields to BaseBean.
 */
package com.ixdatia.browser.bean;

public class ExchangeResp extends BaseBean {
}
