package com.ixdatia.browser.bean;

/**
 * A book source: source_index is the address prefix of its pages.
 */
public class Xpath {
    public int source_id;
    public String source_index;
    public String source_host;
    public String website;

    public int getSource_id() {
        return source_id;
    }

    public String getSource_index() {
        return source_index;
    }
}
