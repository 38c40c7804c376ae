/*
 * Reply whose only added field holds the book's download address text.
 */
package com.ixdatia.browser.bean;

public class BookDownloadUrl extends Base {
    public String download;
}
