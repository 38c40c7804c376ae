/*
 * Only a holder for HotSearch, one searched book name.
 */
package com.ixdatia.browser.bean;

public class HotSearchs {

    public static class HotSearch {
        public String book_name;
    }
}
