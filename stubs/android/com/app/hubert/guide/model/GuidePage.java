// Stand-in for NewbieGuide 2.x GuidePage (com.github.huburt-Hu): one page of a guide, its highlighted views and its layout.
package com.app.hubert.guide.model;

import android.support.annotation.LayoutRes;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    private final List<View> highLights = new ArrayList<>();
    private int layoutResId;
    private int[] clickToDismissIds = new int[0];

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        highLights.add(view);
        return this;
    }

    public GuidePage setLayoutRes(@LayoutRes int resId, int... id) {
        layoutResId = resId;
        clickToDismissIds = id;
        return this;
    }

    /**
     * This stub returns the added views themselves, where NewbieGuide's GuidePage wraps each added
     * view in a HighLight and returns those.
     */
    public List<View> getHighLights() {
        return highLights;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int[] getClickToDismissIds() {
        return clickToDismissIds;
    }
}
