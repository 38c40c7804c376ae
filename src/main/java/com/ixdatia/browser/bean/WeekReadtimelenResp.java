/*
 * This week's reading time in result.read_time; 0 when the key is absent.
 */
package com.ixdatia.browser.bean;

public class WeekReadtimelenResp extends BaseBean {

    public WeekReadtimelen result;

    /**
     * read_time in minutes.
     */
    public static class WeekReadtimelen {
        public int read_time;
    }
}
