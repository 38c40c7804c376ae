/*
 * Reply type for a share call, declaring nothing beyond BaseBean.
 */
package com.ixdatia.browser.bean;

public class ShareResp extends BaseBean {
}
