/*
 * Book sources in result; getResult returns the list or null.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class XpathResp extends BaseBean {

    public List<Xpath> result;

    public List<Xpath> getResult() {
        return result;
    }
}
