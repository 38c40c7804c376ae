package com.ixdatia.browser.page.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.browser.R;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.utils.DialogUtils;
import com.ixdatia.browser.utils.ResponseChecker;
import com.ixdatia.browser.utils.XList;

import java.util.ArrayList;
import java.util.List;

/**
 * Search page list built from four ordered sections in sectionData: hot title, hot words, history
 * title, history words. Positions run across all sections.
 */
public class SearchAdapter extends RecyclerView.Adapter {
    /**
     * These view-type values are also the section keys in sectionData. The span lookup,
     * createHolder and the holders all switch on them.
     */
    protected static final int TYPE_HOT_TITLE = 1;
    protected static final int TYPE_HOT_WORD = 2;
    protected static final int TYPE_HISTORY_TITLE = 3;
    protected static final int TYPE_HISTORY_WORD = 4;

    private Context context;
    private LayoutInflater inflater;
    private final XList sectionData = new XList();
    public SearchListener listener;

    public SearchAdapter(Context context, RecyclerView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // Registers every section up front. setHotWords and setHistoryWords later replace or
        // remove them by key.
        sectionData.putSection(TYPE_HOT_TITLE, new ArrayList());
        sectionData.putSection(TYPE_HOT_WORD, new ArrayList());
        sectionData.putSection(TYPE_HISTORY_TITLE, new ArrayList());
        sectionData.putSection(TYPE_HISTORY_WORD, new ArrayList());

        // Two columns. Hot words sit two per row. Titles and history rows take the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                switch (getItemViewType(pos)) {
                    case TYPE_HOT_TITLE:
                    case TYPE_HISTORY_TITLE:
                    case TYPE_HISTORY_WORD:
                        return 2;
                    case TYPE_HOT_WORD:
                        return 1;
                }
                // Any other type takes one column.
                return 1;
            }
        });
        listView.setLayoutManager(layoutManager);

    }

    /**
     * Title rows for both sections share one layout. TitleHolder picks the text and icon from the
     * view type.
     */
    public BaseHolder createHolder(ViewGroup parent, int type) {
        switch (type) {
            case TYPE_HOT_TITLE:
                return new TitleHolder(
                        inflater.inflate(R.layout.item_search_title, parent, false));
            case TYPE_HOT_WORD:
                return new HotWordHolder(
                        inflater.inflate(R.layout.item_search, parent, false));
            case TYPE_HISTORY_TITLE:
                return new TitleHolder(
                        inflater.inflate(R.layout.item_search_title, parent, false));
            case TYPE_HISTORY_WORD:
                return new HistoryHolder(
                        inflater.inflate(R.layout.lt_search_history, parent, false));
        }

        return null;
    }


    public void bindHolder(BaseHolder holder, int pos) {
        // pos is the position across all sections, not an index within one word list.
        holder.bind(sectionData.getItem(pos), pos);
    }

    abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(Object data, int pos);
    }

    class TitleHolder extends BaseHolder implements View.OnClickListener {
        TextView titleView;
        ImageView iconView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_search_item_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_search_item_title);
            iconView.setOnClickListener(this);
        }

        @Override
        void bind(Object data, int pos) {
            // The hot title's icon is hidden here, so its refresh click only works if the icon is
            // shown again elsewhere.
            if (getItemViewType() == TYPE_HOT_TITLE) {
                iconView.setVisibility(View.GONE);
                iconView.setImageResource(R.drawable.ic_refresh);
                titleView.setText("热门搜索");
            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.delete);
                titleView.setText("历史记录");
            }
        }

        @Override
        public void onClick(View view) {
            if (getItemViewType() == TYPE_HOT_TITLE) {
                if (listener != null) {
                    listener.onRefresh();
                    // The spin animation runs only when a listener will actually refresh.
                    ResponseChecker.INSTANCE.animateRefresh(iconView);
                }
            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                // The cast requires the adapter to be built with an Activity context. Any other
                // Context throws ClassCastException on this click.
                DialogUtils.Companion.showConfirm((Activity) context,
                        "删除提示", "确认清空输入历史？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored history first. Removing both sections then
                                // hides the title together with the words.
                                AppPrefs.clearSearchHistory();
                                sectionData.removeSection(TYPE_HISTORY_TITLE);
                                sectionData.removeSection(TYPE_HISTORY_WORD);
                                SearchAdapter.this.notifyDataSetChanged();
                            }
                        });
            }
        }
    }

    class HotWordHolder extends BaseHolder implements View.OnClickListener {
        TextView wordView;
        TextView heatView;
        String text;

        public HotWordHolder(View itemView) {
            super(itemView);
            wordView = (TextView) itemView.findViewById(R.id.tv_search);
            heatView = (TextView) itemView.findViewById(R.id.tv_heat);
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(Object data, int pos) {
            // A null item leaves the holder showing whatever it showed last.
            if (data == null) return;
            text = (String) data;
            if (getItemViewType() == TYPE_HOT_WORD) {
                // The rank shown is the adapter position. With the hot title at position 0, the
                // first word shows 1 and gets bg_heaticon1. Positions 1 to 3 get their own badges,
                // and every later word gets bg_heaticon.
                if (pos == 1) {
                    heatView.setBackgroundResource(R.drawable.bg_heaticon1);
                } else if (pos == 2) {
                    heatView.setBackgroundResource(R.drawable.bg_heaticon2);
                } else if (pos == 3) {
                    heatView.setBackgroundResource(R.drawable.bg_heaticon3);
                } else {
                    heatView.setBackgroundResource(R.drawable.bg_heaticon);
                }
                heatView.setVisibility(View.VISIBLE);
                heatView.setText(pos + "");
                wordView.setText(text);
            } else {
                heatView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            String o;
            if (text instanceof String) {
                o = text;
            } else {
                o = text.toString();
            }
            // Type 1 marks a hot-word click.
            if (listener != null) listener.onWordSelectedWithType(o, 1);
        }
    }

    class HistoryHolder extends BaseHolder implements View.OnClickListener {
        TextView wordView;
        ImageView arrowView;
        String word;

        public HistoryHolder(View itemView) {
            super(itemView);
            wordView = (TextView) itemView.findViewById(R.id.tvWord);
            arrowView = (ImageView) itemView.findViewById(R.id.ivArrow);
            arrowView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the plain click does not fire as
                    // well.
                    DialogUtils.Companion.showConfirm((Activity) context,
                            "删除提示", "确认从搜索记录移除：" + word + "？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-reads the stored list after removal, so the section
                                    // matches what AppPrefs now holds.
                                    AppPrefs.removeSearchHistory(word);
                                    sectionData.putSection(TYPE_HISTORY_WORD, AppPrefs.getSearchHistory());
                                    SearchAdapter.this.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                    return true;
                }
            });
        }

        @Override
        void bind(Object data, int pos) {
            word = (String) data;
            wordView.setText(word);
        }

        @Override
        public void onClick(View v) {
            // The arrow only hands the word back through onWordSelected. A click anywhere else on
            // the row sends it with type 7.
            if (v.getId() == arrowView.getId()) {
                if (listener != null) listener.onWordSelected(word);
            } else {
                if (listener != null)
                    listener.onWordSelectedWithType(word, 7);
            }
        }
    }

    //绑定adapter管理的数据到RecyclerView
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return sectionData.getItemType(position);
    }

    @Override
    public int getItemCount() {
        return sectionData.getCount();
    }


    public void setHotWords(List<String> words) {
        // A null or empty list removes the title too, so no header appears without words.
        if (words == null || words.size() == 0) {
            sectionData.removeSection(TYPE_HOT_TITLE);
            sectionData.removeSection(TYPE_HOT_WORD);
        } else {
            List list1 = new ArrayList();
            // One placeholder object makes the title section count as exactly one row. Its value
            // is never read.
            list1.add(new Object());
            sectionData.putSection(TYPE_HOT_TITLE, list1);
            sectionData.putSection(TYPE_HOT_WORD, words);
        }
        notifyDataSetChanged();
    }

    public void setHistoryWords(List<String> words) {
        // Same rule as setHotWords: without words, the history title is removed as well.
        if (words == null || words.size() == 0) {
            sectionData.removeSection(TYPE_HISTORY_TITLE);
            sectionData.removeSection(TYPE_HISTORY_WORD);
        } else {
            List list = new ArrayList();
            list.add(new Object());
            sectionData.putSection(TYPE_HISTORY_TITLE, list);
            sectionData.putSection(TYPE_HISTORY_WORD, words);
        }
        notifyDataSetChanged();
    }

    public void setListener(SearchListener searchListener) {
        this.listener = searchListener;
    }
}
