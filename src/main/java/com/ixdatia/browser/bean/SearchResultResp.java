/*
 * Search hits as a list of Books.Book in result.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SearchResultResp extends BaseBean {
    public List<Books.Book> result;
}
