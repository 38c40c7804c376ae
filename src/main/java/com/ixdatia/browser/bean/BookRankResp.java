/*
 * Reply for getSearchList(typeId, page); the books sit one level down, in result.list.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class BookRankResp extends BaseBean {

    public RankResult result;

    public static class RankResult {
        public List<Books.Book> list;
    }
}
