package com.ixdatia.browser.bean;

/**
 * is_default 1 marks the default address.
 */
public class AddressResult {
    public Integer id;
    public String name;
    public String mobile;
    public String content;
    public int is_default;
}
