/*
 * Reusable title bar. It inflates view_title, then reads optional XML attributes for the title and
 * right texts, the left and right icons, the left icon padding, a shared text color and the
 * divider line. Taps on the left and right areas go to separate listeners, and setters let code
 * change each part after construction. Clicks are caught on leftRect and rightRect rather than on
 * the icons, so the whole rectangle is tappable; a side with no listener set ignores taps.
 */
package com.ixdatia.browser.commonViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.browser.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleView extends RelativeLayout implements View.OnClickListener {

    private TextView titleText, leftText, rightText;
    private ImageView leftIcon, rightIcon;
    private View lineView;

    private View leftRect;
    private View rightRect;

    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;


    /**
     * Matches exactly four whole-number dp values separated by commas with no spaces, such as
     * 8dp,4dp,8dp,4dp, taken in left, top, right, bottom order.
     */
    private static final Pattern PADDING_PATTERN = Pattern.compile("^([0-9]+)dp,([0-9]+)dp,([0-9]+)dp,([0-9]+)dp$");


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);

        titleText = (TextView) findViewById(R.id.tv_title_content);
        leftIcon = (ImageView) findViewById(R.id.iv_title_left);
        leftText = (TextView) findViewById(R.id.tv_title_left);
        rightIcon = (ImageView) findViewById(R.id.iv_title_right);
        rightText = (TextView) findViewById(R.id.tv_title_right);
        lineView = findViewById(R.id.viewLine);
        leftRect = findViewById(R.id.rectLeft);
        rightRect = findViewById(R.id.rectRight);

        // attrs is null when the view is built from code, so all attribute handling is skipped and
        // only the click wiring below runs.
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            // indices into R.styleable.TitleView
            if(typedArray.hasValue(4)){
                String text = typedArray.getString(4);
                titleText.setText(text);
            }
            if(typedArray.hasValue(2)){
                String text = typedArray.getString(2);
                rightText.setText(text);
            }
            if(typedArray.hasValue(1)){
                // The default of 0 is returned only if the attribute value cannot be resolved as a
                // resource id.
                int src = typedArray.getResourceId(1, 0);
                setLeftSrc(src);
            }
            if(typedArray.hasValue(0)){
                // Any failure while reading or parsing the padding string is swallowed, leaving
                // the icon's layout padding unchanged.
                try {
                    final String input = typedArray.getString(0);
                    final Matcher matcher = PADDING_PATTERN.matcher(input);
                    // Example: 8dp,4dp,8dp,4dp at density 2.0 gives padding of 16, 8, 16 and 8
                    // pixels; a string that fails the pattern changes nothing.
                    if(matcher.find()){
                        leftIcon.setPadding(
                                dpToPx(Float.valueOf(matcher.group(1))),
                                dpToPx(Float.valueOf(matcher.group(2))),
                                dpToPx(Float.valueOf(matcher.group(3))),
                                dpToPx(Float.valueOf(matcher.group(4)))
                        );
                    }
                }catch (Exception e){
                }
            }
            if(typedArray.hasValue(3)){
                int src = typedArray.getResourceId(3, 0);
                rightIcon.setImageResource(src);
            }
            if(typedArray.hasValue(6)){
                // One color sets the title, right and left texts alike.
                int color = typedArray.getColor(6,getResources().getColor(R.color._333333));
                titleText.setTextColor(color);
                rightText.setTextColor(color);
                leftText.setTextColor(color);
            }
            if(typedArray.hasValue(5)){
                // The false default matters only if the value is missing; hiding uses GONE, so the
                // line takes no space.
                boolean showLine = typedArray.getBoolean(5,false);
                lineView.setVisibility(showLine?VISIBLE:GONE);
            }

            typedArray.recycle();
        }

        // Listeners attach even without attrs, so taps work for views created in code.
        leftRect.setOnClickListener(this);
        rightRect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rectangle ids reach here, since this listener is set on nothing else.
        switch (v.getId()) {
            case R.id.rectLeft:
                if (leftListener != null) {
                    leftListener.onLeftClick();
                }
                break;
            case R.id.rectRight:
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
                break;
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Exposes the title TextView so callers can style it beyond what setTitle offers.
     */
    public TextView getContentView(){
        return titleText;
    }


    public void setLeftContent(String text) {
        leftText.setText(text);
    }

    public void setRightContent(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Hides only the right text; the right icon keeps its current visibility.
     */
    public void setRightVisible(boolean isVisible) {
        rightText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setLeftSrc(@DrawableRes int src) {
        leftIcon.setImageResource(src);
    }

    public void setRightSrc(@DrawableRes int src) {
        rightIcon.setImageResource(src);
    }

    public void setShowLine(boolean showLine) {
        lineView.setVisibility(showLine ? VISIBLE : GONE);
    }

    public void setOnClickLeftListener(OnLeftClickListener listener) {
        leftListener = listener;
    }

    public void setOnClickRightListener(OnRightClickListener listener) {
        rightListener = listener;
    }


    public interface OnLeftClickListener {
        public void onLeftClick();
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }

    private int dpToPx(float dp) {
        // Truncates toward zero: 3dp at density 1.5 gives 4.5, which is returned as 4 pixels.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

}
