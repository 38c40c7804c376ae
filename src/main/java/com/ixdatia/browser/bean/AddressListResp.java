/*
 * Address list reply whose result is a list of AddressResult.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class AddressListResp extends BaseBean {
    public List<AddressResult> result;
}
