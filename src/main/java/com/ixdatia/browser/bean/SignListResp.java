package com.ixdatia.browser.bean;

import java.util.List;

public class SignListResp extends Base {

    public MouthSignInfo rows;

    /**
     * weeks: blank cells before day 1; currentdays: today's day of the month.
     */
    public static class MouthSignInfo {
        public String dates;
        public int signmum;
        public int tickets;
        public String weeks;
        public String currentdays;
        public List<SignItem> data;
    }
}
