/*
 * Bottom-anchored menu dialog. In onCreate it inflates the given layout, stretches it to full
 * width, and sets itself as the click listener on each listed view id. A tap dismisses the dialog
 * and then passes the tapped view to the single registered listener, which can tell menu items
 * apart by their ids.
 */
package com.ixdatia.browser.commonViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixdatia.browser.R;

public class BottomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutRes;
    private int[] viewIds;

    private OnBottomMenuItemClickListener listener;

    public BottomDialog(Context context, int layoutRes, int[] viewIds) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutRes = layoutRes;
        this.viewIds = viewIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutRes);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        // Each id must exist in layoutRes, or findViewById returns null and this line throws.
        for (int viewId : viewIds) {
            findViewById(viewId).setOnClickListener(this);
        }
    }

    public void setListener(OnBottomMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the dialog is already closing when the listener runs;
        // setListener must have been called before the first tap.
        dismiss();
        listener.onBottomMenuItemClick(this, v);
    }

    public interface OnBottomMenuItemClickListener {
        void onBottomMenuItemClick(BottomDialog dialog, View view);
    }
}
