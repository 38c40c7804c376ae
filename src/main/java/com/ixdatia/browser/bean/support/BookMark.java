/*
 * Saved bookmark: chapter number, start and end offsets, title, and a description that defaults to
 * empty.
 */
package com.ixdatia.browser.bean.support;

import java.io.Serializable;

public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc = "";
}
