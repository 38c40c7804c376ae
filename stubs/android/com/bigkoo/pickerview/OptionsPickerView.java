// Stand-in for Android-PickerView 3.x OptionsPickerView (com.bigkoo.pickerview): picks one option from a list.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel;
    private final OnOptionsSelectListener listener;

    private OptionsPickerView(Builder builder, NumberPicker wheel) {
        super(builder.context, wheel, builder.title, builder.titleColor, builder.titleSize,
                builder.submitColor, builder.cancelColor, builder.subCalSize, true);
        this.wheel = wheel;
        this.listener = builder.listener;
    }

    public void setPicker(List<T> options) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each label here is always the item's string value, where the library's wheel shows
            // getPickerViewText for items that implement IPickerViewData.
            labels[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View submit) {
        // This stub calls the listener with no null check, so a null listener throws here, whereas
        // the library skips the call when no listener is set.
        listener.onOptionsSelect(wheel.getValue(), 0, 0, submit);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private int submitColor = Color.BLUE;
        private int cancelColor = Color.BLUE;
        private int subCalSize = 17;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this, new NumberPicker(context));
        }
    }
}
