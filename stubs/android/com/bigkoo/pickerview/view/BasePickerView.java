// Stand-in for Android-PickerView 3.x BasePickerView (com.contrarywind / com.bigkoo): a dialog with cancel, title and submit above the wheel.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BasePickerView {

    private final Dialog dialog;

    /** Builds the dialog around the wheel; the submit button calls onSubmit, then closes. */
    protected BasePickerView(Context context, View wheel, String title, int titleColor, int titleSize,
                             int submitColor, int cancelColor, int buttonSize, boolean outSideCancelable) {
        // This uses a plain centred Dialog. The library instead attaches the picker to the
        // activity's decor view and slides it up from the bottom, unless its dialog mode is
        // chosen.
        dialog = new Dialog(context);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", cancelColor, buttonSize);
        TextView titleView = button(context, title, titleColor, titleSize);
        final TextView submit = button(context, "确定", submitColor, buttonSize);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(submit);
                dialog.dismiss();
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheel);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    private static TextView button(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    protected abstract void onSubmit(View submit);

    public void show() {
        dialog.show();
    }
}
