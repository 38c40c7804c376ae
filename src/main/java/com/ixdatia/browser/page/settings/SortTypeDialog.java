/*
 * Dialog for choosing between two book sort orders stored in AppPrefs, 1 paired with the
 * read-recent view and 2 with the update-recent view. onCreate builds the views and calls
 * updateSortState to highlight the stored choice. A tap on either option saves it, refreshes the
 * highlight and notifies the OnSortChangedListener. Every click the dialog handles, including the
 * close button, ends in dismiss.
 */
package com.ixdatia.browser.page.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.browser.R;
import com.ixdatia.browser.manager.AppPrefs;

public class SortTypeDialog extends Dialog implements View.OnClickListener{
    public ImageView closeButton;

    public TextView readRecentView;
    public TextView updateRecentView;

    /**
     * Optional; when null, a sort change is only saved.
     */
    private OnSortChangedListener listener;

    public SortTypeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView adds content, so these calls
        // come first; the transparent window background lets the layout's own background show.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sort_type);

        // 初始化子控件
        closeButton = (ImageView) findViewById(R.id.iv_close);

        readRecentView = (TextView) findViewById(R.id.tv_read_recent);
        updateRecentView = (TextView) findViewById(R.id.tv_update_recent);

        closeButton.setOnClickListener(this);
        readRecentView.setOnClickListener(this);
        updateRecentView.setOnClickListener(this);

        // Applies the stored sort type before the dialog is first shown.
        updateSortState();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        // Only the two option ids change the sort type; the close button matches no case and goes
        // straight to dismiss.
        switch (v.getId()) {
            case R.id.tv_read_recent:
                AppPrefs.setBookSortType(1);
                updateSortState();
                // The listener runs after the new type is saved, so it can read the updated value
                // from AppPrefs.
                if (listener != null) {
                    listener.onSortChanged();
                }
                break;
            case R.id.tv_update_recent:
                AppPrefs.setBookSortType(2);
                updateSortState();
                if (listener != null) {
                    listener.onSortChanged();
                }
                break;
        }

        dismiss();
    }

    void updateSortState() {
        // Only 2 selects the update-recent view. Any other stored value, for example 0 when
        // nothing was saved, highlights read-recent and is written back as 1, so AppPrefs holds 1
        // or 2 after every call.
        if (AppPrefs.getBookSortType() == 2) {
            readRecentView.setBackgroundResource(R.drawable.bg_sort_type_unsel);
            readRecentView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.linkBlue, getContext().getTheme()));

            updateRecentView.setBackgroundResource(R.drawable.bg_sort_type_sel);
            updateRecentView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.common_bg, getContext().getTheme()));

            AppPrefs.setBookSortType(2);
        } else {
            readRecentView.setBackgroundResource(R.drawable.bg_sort_type_sel);
            readRecentView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.common_bg, getContext().getTheme()));

            updateRecentView.setBackgroundResource(R.drawable.bg_sort_type_unsel);
            updateRecentView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.linkBlue, getContext().getTheme()));

            AppPrefs.setBookSortType(1);
        }
    }

    public void setOnSortChangedListener(OnSortChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSortChangedListener {
        void onSortChanged();
    }
}
