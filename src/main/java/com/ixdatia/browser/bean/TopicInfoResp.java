/*
 * One topic in result; getResult returns it, or null.
 */
package com.ixdatia.browser.bean;

public class TopicInfoResp extends BaseBean {

    public TopicBean result;

    public TopicBean getResult() {
        return result;
    }
}
