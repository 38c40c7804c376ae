/*
 * Declares no fields, so Gson fills only those inherited from BaseBean.
 */
package com.ixdatia.browser.bean;

public class AdResp extends BaseBean {
}
