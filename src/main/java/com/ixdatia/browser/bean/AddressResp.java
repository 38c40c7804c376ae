/*
 * Reply for adding, changing and deleting addresses; it declares no fields of its own.
 */
package com.ixdatia.browser.bean;

public class AddressResp extends BaseBean {
}
