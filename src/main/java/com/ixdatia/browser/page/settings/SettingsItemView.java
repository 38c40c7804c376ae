/*
 * Settings row like SetItemView but with a left icon, title color, a tip view and a divider line,
 * all inflated from view_settings_item into this RelativeLayout. init reads each option from the
 * SettingsItemView styleable when XML attributes are given. The setters and setviewTipVisibility
 * adjust the row afterwards, and getDesc reads the description back.
 */
package com.ixdatia.browser.page.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.browser.R;

/**
 * 带图标的文本设置项
 */
public class SettingsItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView descView;

    private View tipView;

    private View lineView;

    public SettingsItemView(Context context) {
        // The cast selects the AttributeSet overload; the chain ends in the three-argument
        // constructor, which calls init once.
        this(context, (AttributeSet) null);
    }

    public SettingsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);

        iconView    = (ImageView) findViewById(R.id.iv_icon);
        titleView   = (TextView) findViewById(R.id.tv_title);
        rightIcon   = (ImageView) findViewById(R.id.iv_right);
        descView    = (TextView) findViewById(R.id.tv_desc);

        tipView     = findViewById(R.id.viewTip);
        lineView    = findViewById(R.id.viewLine);

        // get attr
        if (attrs != null) {
            // The numbers below are positions in the SettingsItemView styleable array and must
            // follow its order.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);

            // title
            if (a.hasValue(4)) {
                String title = a.getString(4);
                titleView.setText(title);
            }

            if (a.hasValue(5)) {
                // Read as a raw int and applied directly as the color value.
                int color = a.getInt(5, 0);
                titleView.setTextColor(color);
            }

            // desc
            if (a.hasValue(0)) {
                String desc = a.getString(0);
                descView.setText(desc);
            }

            // icon
            if (a.hasValue(1)) {
                int iconId = a.getResourceId(1, 0);
                iconView.setImageResource(iconId);
                iconView.setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
            }

            // right icon
            if (a.hasValue(2)) {
                int srcId = a.getResourceId(2, 0);
                rightIcon.setImageResource(srcId);
            }

            // line
            if (a.hasValue(3)) {
                // A missing attribute skips this block and leaves the line as the layout defines
                // it.
                boolean visible = a.getBoolean(3, true);
                lineView.setVisibility(visible ? VISIBLE : GONE);
            }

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

    public String getDesc() {
        // Returns the description as currently shown, whether it came from XML or setDesc.
        return  descView.getText().toString();
    }

    public void setDescTypeface(Typeface typeface) {
        descView.setTypeface(typeface);
    }

    public void setviewTipVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE for the tip view.
        tipView.setVisibility(visibility);
    }
}
