/*
 * Compound settings row that inflates view_set_item into this RelativeLayout and keeps its title,
 * description and right icon views. When built from XML, init reads those three values from the
 * SettingsItemView styleable, and the setters change them later.
 */
package com.ixdatia.browser.page.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.browser.R;

/**
 * 带图标的文本设置项
 */
public class SetItemView extends RelativeLayout {
    private TextView titleView;
    private ImageView rightIcon;
    private TextView descView;

    public SetItemView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so init runs once, with
        // null attrs or a zero style where none was given.
        this(context, null);
    }

    public SetItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {

        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_set_item, this, true);

        titleView    = (TextView) findViewById(R.id.tv_title);
        rightIcon   = (ImageView) findViewById(R.id.iv_right);
        descView    = (TextView) findViewById(R.id.tv_desc);

        // get attr
        if (attrs != null) {
            // Uses the SettingsItemView styleable; the numbers passed to hasValue and the getters
            // are positions in that array and must follow its order.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);

            // title
            if (a.hasValue(4)) {
                String title = a.getString(4);
                titleView.setText(title);
            }

            // desc
            if (a.hasValue(0)) {
                String desc = a.getString(0);
                descView.setText(desc);
            }

            // right icon
            if (a.hasValue(2)) {
                int srcId = a.getResourceId(2, 0);
                rightIcon.setImageResource(srcId);
            }

            // Recycled only after every value has been read; the TypedArray must not be used
            // afterwards.
            a.recycle();
        }
    }

    public void setRightSrc(int src) {
        rightIcon.setImageResource(src);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setDescTypeface(Typeface typeface) {
        descView.setTypeface(typeface);
    }
}
