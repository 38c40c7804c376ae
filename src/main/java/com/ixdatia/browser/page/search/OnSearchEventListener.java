/*
 * Callbacks for a search the user picked and for a request to reload hot searches.
 */
package com.ixdatia.browser.page.search;

public interface OnSearchEventListener {
    void onSearch(String url);

    void onRefreshHotSearch();
}
