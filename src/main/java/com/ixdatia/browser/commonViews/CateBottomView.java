/*
 * Category footer view. It inflates view_cate_bottom into itself and, when built from XML, sets
 * its title from the CateTitleView attribute set. The two shorter constructors chain into the
 * three-argument one, so init runs once whichever constructor is used.
 */
package com.ixdatia.browser.commonViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdatia.browser.R;

public class CateBottomView extends FrameLayout {

    private TextView titleView;


    public CateBottomView(Context context) {
        this(context,null);
    }

    public CateBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CateBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cate_bottom,this,true);
        titleView = (TextView) findViewById(R.id.tv_cate_title);

        // attrs is null when the view is built from code, so no title is set in that case.
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CateTitleView);
            // index 1: title text
            if(typedArray.hasValue(1)){
                String text = typedArray.getString(1);
                titleView.setText(text);
            }
            // Recycled after reading; the typed array must not be used past this point.
            typedArray.recycle();
        }
    }

}
