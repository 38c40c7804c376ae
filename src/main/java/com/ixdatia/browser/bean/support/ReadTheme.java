/*
 * Holder for a reading theme value stored as a plain int.
 */
package com.ixdatia.browser.bean.support;

public class ReadTheme {

    public int theme;
}
