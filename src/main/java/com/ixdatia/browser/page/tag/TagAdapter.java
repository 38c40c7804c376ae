/*
 * Lists tags as single-selection chips and highlights the row at mCurrentTagPosition. A tap moves
 * the selection and rebinds every row so the highlight follows. It then posts a ChangeTagEvent
 * that carries no data, so the chosen id can only be read through getCurrentSelectedTag.
 */
package com.ixdatia.browser.page.tag;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdatia.browser.R;
import com.ixdatia.browser.bean.TagWrapper;
import com.ixdatia.browser.bean.support.ChangeTagEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.VH> {
    private final List<TagWrapper.Tag> mData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the highlighted tag. It starts at the first row and setData does not reset it, so
     * the same index stays selected when the list is replaced.
     */
    private int mCurrentTagPosition = 0;

    public TagAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(mLayoutInflater.inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(List<TagWrapper.Tag> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getCurrentSelectedTag() {
        // Returns -1 when the index is past the end, for example while the list is still empty.
        if (mCurrentTagPosition > getItemCount() - 1) {
            return -1;
        }
        return mData.get(mCurrentTagPosition).tag_id;
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        TagWrapper.Tag mItemData;

        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bindData(TagWrapper.Tag itemData) {
            if (itemData == null) {
                return;
            }
            mItemData = itemData;
            // Both branches set the background and text color because a recycled view keeps the
            // previous row's styling.
            if (mCurrentTagPosition == getAdapterPosition()) {
                itemView.setBackgroundResource(R.drawable.bg_tag);
                ((TextView) itemView).setTextColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.white, mContext.getTheme()));
            } else {
                itemView.setBackground(null);
                ((TextView) itemView).setTextColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.common_h2, mContext.getTheme()));
            }

            ((TextView) itemView).setText(mItemData.title);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps on a holder that has no adapter position, such as one being removed.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is stored before the event is posted, so a handler calling
            // getCurrentSelectedTag sees the new tag. notifyDataSetChanged then rebinds all rows
            // to move the highlight off the old one.
            mCurrentTagPosition = position;
            notifyDataSetChanged();
            EventBus.getDefault().post(new ChangeTagEvent());
        }
    }
}
