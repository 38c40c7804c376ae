package com.ixdatia.browser.bean;

import java.util.List;

/**
 * code 200 signed, 210 already signed today, 216 too few tickets to repair a day.
 */
public class DailySignResp extends Base {

    public DailySign rows;

    public static class DailySign {
        public List<Books.Book> booklist;
        public int signnum;
    }
}
