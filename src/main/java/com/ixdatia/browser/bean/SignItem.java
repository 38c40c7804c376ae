package com.ixdatia.browser.bean;

/**
 * status 0 not signed, 1 signed, 2 missed; isnull 1 marks a blank cell.
 */
public class SignItem {
    public int days;
    public int status;
    public int isnull;
}
