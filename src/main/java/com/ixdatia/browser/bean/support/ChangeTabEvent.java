/*
 * Event carrying the tab to switch to, given as one of the TAB constants numbered 1 to 4.
 */
package com.ixdatia.browser.bean.support;

public class ChangeTabEvent {

    public static final int TAB_HOME = 1;
    public static final int TAB_SHUJIA = 2;
    public static final int TAB_MINE = 3;
    public static final int TAB_ORIGIN = 4;

    public int tab;

    public ChangeTabEvent(int newTab) {
        tab = newTab;
    }
}
