/*
 * One top item in result: id, title, intro text and intro image.
 */
package com.ixdatia.browser.bean;

public class TopResp extends BaseBean {

    public TopBean result;

    public static class TopBean {
        public int id;
        public String title;
        public String intro;
        public String intro_img;
    }
}
