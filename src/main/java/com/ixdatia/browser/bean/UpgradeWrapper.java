/*
 * Upgrade data in result; getResult returns it or null.
 */
package com.ixdatia.browser.bean;

public class UpgradeWrapper extends BaseBean {

    public UpgradeData result;

    public UpgradeData getResult() {
        return result;
    }
}
