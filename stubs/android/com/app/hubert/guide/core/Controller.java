// Stand-in for NewbieGuide 2.x Controller (com.github.huburt-Hu): shows a guide's pages over the activity, once per label unless always shown.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {

    private final Builder builder;
    private FrameLayout overlay;
    private int page;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = prefs.getInt(builder.label, 0);
        if ((shown > 0 && !builder.alwaysShow) || builder.guidePages.isEmpty()) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        overlay = new FrameLayout(builder.activity);
        overlay.setBackgroundColor(0xB0000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page + 1);
            }
        });
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
        showPage(0);
    }

    private void showPage(int index) {
        page = index;
        overlay.removeAllViews();
        if (index >= builder.guidePages.size()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            if (builder.onGuideChangedListener != null) {
                builder.onGuideChangedListener.onRemoved(this);
            }
            return;
        }
        GuidePage guidePage = builder.guidePages.get(index);
        int[] overlayOrigin = new int[2];
        overlay.getLocationInWindow(overlayOrigin);
        // Each highlight gets a view with a white 4-pixel outline at its window offset from the
        // overlay. NewbieGuide instead cuts the highlighted area clear of the dimmed background.
        for (View highLight : guidePage.getHighLights()) {
            int[] location = new int[2];
            highLight.getLocationInWindow(location);
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(4, 0xFFFFFFFF);
            View mark = new View(builder.activity);
            mark.setBackground(frame);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(highLight.getWidth(), highLight.getHeight());
            params.leftMargin = location[0] - overlayOrigin[0];
            params.topMargin = location[1] - overlayOrigin[1];
            overlay.addView(mark, params);
        }
        if (guidePage.getLayoutResId() != 0) {
            View content = LayoutInflater.from(builder.activity).inflate(guidePage.getLayoutResId(), overlay, false);
            overlay.addView(content);
            for (int id : guidePage.getClickToDismissIds()) {
                View button = content.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPage(page + 1);
                        }
                    });
                }
            }
        }
    }
}
