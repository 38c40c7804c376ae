package com.ixdatia.browser.bean;

/**
 * state true once the weekly reading reward of week weekdate is taken.
 */
public class WeektaskState {
    public int weekdate;
    public boolean state;

    public int getWeekdate() {
        return weekdate;
    }

    public boolean getState() {
        return state;
    }
}
