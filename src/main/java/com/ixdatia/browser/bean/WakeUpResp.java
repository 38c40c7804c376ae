/*
 * Reply type for a wake-up call; no fields beyond BaseBean.
 */
package com.ixdatia.browser.bean;

public class WakeUpResp extends BaseBean {
}
