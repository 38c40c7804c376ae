/*
 * Callbacks through which the search list reports chosen words and refresh requests.
 */
package com.ixdatia.browser.page.search;

public interface SearchListener {
    void onWordSelected(String string);

    void onWordSelectedWithType(String string, int type);

    void onRefresh();
}
