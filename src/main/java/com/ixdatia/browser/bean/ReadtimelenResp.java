/*
 * rows holds one reading-time length; getRows and getTimelen return the fields as they are, rows
 * possibly null.
 */
package com.ixdatia.browser.bean;

public class ReadtimelenResp extends Base {

    public Readtimelen rows;

    public Readtimelen getRows() {
        return rows;
    }

    /**
     * timelen in seconds.
     */
    public static class Readtimelen {
        public int timelen;

        public int getTimelen() {
            return timelen;
        }
    }
}
