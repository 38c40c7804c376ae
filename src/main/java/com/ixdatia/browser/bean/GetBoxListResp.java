package com.ixdatia.browser.bean;

import java.util.List;

public class GetBoxListResp extends Base {

    public List<Box> rows;

    /**
     * status 0 locked, 1 can be opened, 2 opened.
     */
    public static class Box {
        public int days;
        public int status;
    }
}
