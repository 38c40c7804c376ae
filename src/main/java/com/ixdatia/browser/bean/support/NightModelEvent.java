/*
 * Event telling listeners whether night mode is now on.
 */
package com.ixdatia.browser.bean.support;

public class NightModelEvent {

    public boolean isNight = false ;

    public NightModelEvent(boolean flag){
        isNight = flag;
    }
}
