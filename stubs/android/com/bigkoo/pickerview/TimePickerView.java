// Stand-in for Android-PickerView 3.x TimePickerView (com.bigkoo.pickerview): picks a date within a range.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private final DatePicker wheel;
    private final OnTimeSelectListener listener;

    private TimePickerView(Builder builder, DatePicker wheel) {
        super(builder.context, wheel, builder.title, builder.titleColor, builder.titleSize,
                builder.submitColor, builder.cancelColor, builder.subCalSize, builder.outSideCancelable);
        this.wheel = wheel;
        this.listener = builder.listener;
        if (builder.startDate != null) {
            wheel.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            wheel.setMaxDate(builder.endDate.getTimeInMillis());
        }
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        wheel.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View submit) {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(wheel.getYear(), wheel.getMonth(), wheel.getDayOfMonth());
        Date date = picked.getTime();
        // The listener is called without a null check, so a Builder given a null listener throws
        // here. The library skips the callback when no listener is set.
        listener.onTimeSelect(date, submit);
    }

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** The wheel is the platform date picker: the type, content size, centre colour, cyclic and label options leave it as it is. */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title = "";
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private int submitColor = Color.BLUE;
        private int cancelColor = Color.BLUE;
        private int subCalSize = 17;
        private boolean outSideCancelable = true;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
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

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this, new DatePicker(context));
        }
    }
}
