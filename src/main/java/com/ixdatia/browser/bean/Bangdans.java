/*
 * Reply for getBangdans: rows holds entries, each a name with an int type.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class Bangdans extends Base {

    public List<Bangdan> rows;

    public static class Bangdan {
        public String name;
        public int type;
    }
}
