/*
 * Category heading view: a title text and a colored leader bar. Both are read from the
 * CateTitleView attribute set when the view is built from XML, and both can be changed later
 * through the setters. All constructors lead to init, which inflates view_cate_title and finds the
 * two child views before any setter can run, so the setters can rely on those fields being set.
 */
package com.ixdatia.browser.commonViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdatia.browser.R;

public class CateTitleView extends FrameLayout {

    private TextView titleView;
    private View leaderView;


    public CateTitleView(Context context) {
        this(context,null);
    }

    public CateTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CateTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cate_title,this,true);
        titleView = (TextView) findViewById(R.id.tv_cate_title);
        leaderView = findViewById(R.id.view_leader);

        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CateTitleView);
            // index 1: title text, index 0: leader color
            if(typedArray.hasValue(1)){
                String text = typedArray.getString(1);
                titleView.setText(text);
            }
            if(typedArray.hasValue(0)){
                // Falls back to colorPrimary from the current theme, although hasValue has already
                // confirmed that a color value is present.
                int leaderColor = typedArray.getColor(
                        0,
                        ResourcesCompat.getColor(getResources(), R.color.colorPrimary,getContext().getTheme())
                );
                setLeaderColor(leaderColor);
            }
            typedArray.recycle();
        }
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitleColor(int color){
        titleView.setTextColor(color);
    }

    public void setLeaderColor(int color){
        // mutate gives this view its own copy of the background, so changing the color does not
        // tint other views that share the same drawable; the background must be a GradientDrawable
        // or the cast fails.
        GradientDrawable  gradientDrawable  = (GradientDrawable) leaderView.getBackground().mutate();
        gradientDrawable.setColor(color);
    }



}
