/*
 * Shows hot searches and search history in a RecyclerView as a two-column grid of title rows and
 * item rows. All rows live in one shared XList, with each section's list stored under its
 * view-type constant, and that list drives the item count, view types and binding. The setters
 * replace or clear a title section and its data section together, then redraw everything. Tapping
 * an item turns it into a search string for the listener. Tapping the hot title's icon asks the
 * listener for a refresh, and tapping the history title's icon erases stored history and its rows.
 */
package com.ixdatia.browser.page.search;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.browser.R;
import com.ixdatia.browser.bean.HotSearchs;
import com.ixdatia.browser.manager.PrefsManager;
import com.ixdatia.browser.utils.FunUtils;
import com.ixdatia.browser.utils.XList;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating the adapter also installs a grid layout manager on the given RecyclerView, which
 * changes that view's layout.
 */
public class SearchHitAdapter extends RecyclerView.Adapter<SearchHitAdapter.BaseVH> {

    /**
     * These values are both XList section keys and RecyclerView view types; title types fill a
     * whole row and data types fill half of one.
     */
    protected static final int TYPE_HOT_TITLE = 1;
    protected static final int TYPE_HOT_DATA = 2;
    protected static final int TYPE_HISTORY_TITLE = 3;
    protected static final int TYPE_HISTORY_DATA = 4;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private final XList mData = new XList();

    public OnSearchEventListener mOnSearchEventListener;

    public SearchHitAdapter(Context context, RecyclerView rv) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // Only the hot sections are seeded here, with empty lists; the history sections are first
        // filled by setHistoryData.
        mData.replace(TYPE_HOT_TITLE, new ArrayList<String>());
        mData.replace(TYPE_HOT_DATA, new ArrayList<HotSearchs.HotSearch>());

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // The grid has two spans: titles return 2 to take a full row, items return 1 so two sit
        // side by side, and any other type falls back to 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int type = getItemViewType(position);
                if (type == TYPE_HOT_TITLE || type == TYPE_HISTORY_TITLE) {
                    return 2;
                } else if (type == TYPE_HOT_DATA || type == TYPE_HISTORY_DATA) {
                    return 1;
                }
                return 1;
            }
        });
        rv.setLayoutManager(layoutManager);
    }

    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both sections share the same two layouts, and each holder tells hot from history at bind
        // time by its view type; an unknown type yields null.
        switch (viewType) {
            case TYPE_HOT_TITLE:
                return new TitleVH(mLayoutInflater.inflate(R.layout.item_search_title, parent, false));
            case TYPE_HOT_DATA:
                return new ContentVH(mLayoutInflater.inflate(R.layout.item_search, parent, false));
            case TYPE_HISTORY_TITLE:
                return new TitleVH(mLayoutInflater.inflate(R.layout.item_search_title, parent, false));
            case TYPE_HISTORY_DATA:
                return new ContentVH(mLayoutInflater.inflate(R.layout.item_search, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        holder.bindData(mData.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.getType(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A null or empty list drops both hot sections, title included, so no header shows over
     * nothing. Otherwise a one-element placeholder list makes the title section exactly one row;
     * TitleVH never reads that element.
     */
    public void setHotData(List<HotSearchs.HotSearch> list) {
        if (list == null || list.size() == 0) {
            mData.clear(TYPE_HOT_TITLE);
            mData.clear(TYPE_HOT_DATA);
        } else {
            final List<Object> titleList = new ArrayList<>();
            titleList.add(new Object());
            mData.replace(TYPE_HOT_TITLE, titleList);
            mData.replace(TYPE_HOT_DATA, list);
        }
        notifyDataSetChanged();
    }

    /**
     * Follows the same rules as setHotData, applied to the history title and the history strings.
     */
    public void setHistoryData(List<String> list) {
        if (list == null || list.size() == 0) {
            mData.clear(TYPE_HISTORY_TITLE);
            mData.clear(TYPE_HISTORY_DATA);
        } else {
            final List<Object> titleList = new ArrayList<>();
            titleList.add(new Object());
            mData.replace(TYPE_HISTORY_TITLE, titleList);
            mData.replace(TYPE_HISTORY_DATA, list);
        }
        notifyDataSetChanged();
    }

    public void setOnSearchEventListener(OnSearchEventListener l) {
        mOnSearchEventListener = l;
    }

    abstract class BaseVH extends RecyclerView.ViewHolder {
        public BaseVH(View itemView) {
            super(itemView);
        }

        /**
         * Lets onBindViewHolder hand any row its item without knowing what kind of row it is.
         */
        abstract void bindData(Object data, int position);
    }

    class TitleVH extends BaseVH implements View.OnClickListener {
        TextView mTitleTv;
        ImageView mTitleIv;

        public TitleVH(View itemView) {
            super(itemView);
            mTitleTv = (TextView) itemView.findViewById(R.id.tv_search_item_title);
            mTitleIv = (ImageView) itemView.findViewById(R.id.iv_search_item_title);
            mTitleIv.setOnClickListener(this);
        }

        @Override
        void bindData(Object data, int position) {
            // The text and icon are picked from the view type because both titles share one
            // layout.
            if (getItemViewType() == TYPE_HOT_TITLE) {
                mTitleIv.setImageResource(R.drawable.ic_refresh);
                mTitleTv.setText("热门搜索");
            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                mTitleIv.setImageResource(R.drawable.delete);
                mTitleTv.setText("历史记录");
            }
        }

        @Override
        public void onClick(View v) {
            if (getItemViewType() == TYPE_HOT_TITLE) {
                // The listener check also gates the icon animation, so with no listener a tap does
                // nothing.
                if (mOnSearchEventListener != null) {
                    mOnSearchEventListener.onRefreshHotSearch();
                    FunUtils.INSTANCE.changeDataAnim(mTitleIv);
                }

            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                // History is wiped from storage first, then both history sections are dropped, so
                // the header and its items disappear together.
                PrefsManager.clearSearchHistory();
                mData.clear(TYPE_HISTORY_TITLE);
                mData.clear(TYPE_HISTORY_DATA);
                notifyDataSetChanged();
            }
        }
    }

    class ContentVH extends BaseVH implements View.OnClickListener {
        TextView mSearchTv, tv_heat;
        /**
         * Holds the bound item so onClick can read it later; for hot rows it is a HotSearch, and
         * history rows are shown through toString.
         */
        Object mItemData;

        @Override
        void bindData(Object data, int position) {
            if (data == null) return;
            mItemData = data;
            if (getItemViewType() == TYPE_HOT_DATA) {
                // position is the adapter position, not an index inside the hot list, so the
                // badges and the number shown depend on where the hot rows sit in the whole list.
                // For example, the row at position 2 gets bg_heaticon2 and shows "2".
                if (position == 1) {
                    tv_heat.setBackgroundResource(R.drawable.bg_heaticon1);
                } else if (position == 2) {
                    tv_heat.setBackgroundResource(R.drawable.bg_heaticon2);
                } else if (position == 3) {
                    tv_heat.setBackgroundResource(R.drawable.bg_heaticon3);
                } else {
                    tv_heat.setBackgroundResource(R.drawable.bg_heaticon);
                }
                tv_heat.setVisibility(View.VISIBLE);
                tv_heat.setText(position + "");
                mSearchTv.setText(((HotSearchs.HotSearch) mItemData).book_name);
            } else {
                tv_heat.setVisibility(View.GONE);
                mSearchTv.setText(mItemData.toString());
            }
        }

        public ContentVH(View itemView) {
            super(itemView);
            mSearchTv = (TextView) itemView.findViewById(R.id.tv_search);
            tv_heat = (TextView) itemView.findViewById(R.id.tv_heat);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String content;
            // Hot items search by book name; any other item uses its text, which for history rows
            // is the stored string.
            if (mItemData instanceof HotSearchs.HotSearch) {
                content = ((HotSearchs.HotSearch) mItemData).book_name;
            } else {
                content = mItemData.toString();
            }
            if (mOnSearchEventListener != null) {
                mOnSearchEventListener.onSearch(content);
            }
        }
    }
}
