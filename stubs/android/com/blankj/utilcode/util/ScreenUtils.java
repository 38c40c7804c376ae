// Stand-in for blankj utilcode 1.x ScreenUtils (com.blankj:utilcode): screen width in pixels.
package com.blankj.utilcode.util;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
