package com.ixdatia.browser.bean;

/**
 * code 200 bought, 212 balance too low, 213 the book is free.
 */
public class BuySomeChapterResp extends Base {

    public BookDownloadUrl rows;
}
