/*
 * Feeds a RecyclerView with the books for a tag, and falls back to a single placeholder row when
 * there are none. setData replaces the whole list and addData appends a page. Both methods leave
 * mData holding either books or exactly one NoData marker. getItemViewType picks the holder from
 * each element's runtime type, and that holder's bindData fills the row from the element. Tapping
 * a book row opens its detail screen, using the adapter's Context as an Activity.
 */
package com.ixdatia.browser.page.tag;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixdatia.browser.R;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.commonViews.NoDataView;
import com.ixdatia.browser.page.detail.BookDetailActivity;
import com.ixdatia.browser.utils.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class BooksByTagAdapter extends RecyclerView.Adapter<BooksByTagAdapter.BaseVH> {

    private static final int TYPE_DATA = 1;
    private static final int TYPE_NO_DATA = 2;

    /**
     * Holds Books.Book items or one NoData marker, typed as Object so both kinds can share one
     * list.
     */
    private final List<Object> mData = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public BooksByTagAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATA) {
            return new VH(mLayoutInflater.inflate(R.layout.item_book_info, parent, false));
        } else {
            return new NoDataVH(mLayoutInflater.inflate(R.layout.item_no_data, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        holder.bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a Book maps to the empty-state row, and in practice that element
        // is the NoData marker.
        if (mData.get(position) instanceof Books.Book) {
            return TYPE_DATA;
        } else {
            return TYPE_NO_DATA;
        }
    }

    public void setData(List<Books.Book> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }

        // Guarantees at least one row: for a null or empty list the placeholder is added, so the
        // list never shows blank.
        if (mData.isEmpty()) {
            mData.add(new NoData());
        }
        notifyDataSetChanged();
    }

    public void addData(List<Books.Book> list) {
        // Drops the placeholder only when it is the sole item, so a page appended after the empty
        // state replaces it. For example, [NoData] plus three books gives [b1, b2, b3].
        if (mData.size() == 1 && mData.get(0) instanceof NoData) {
            mData.clear();
        }
        if (list != null) {
            mData.addAll(list);
        }

        // Reached only when the placeholder was cleared and nothing was added, as with
        // addData(null) on [NoData], which puts the placeholder back.
        if (mData.isEmpty()) {
            mData.add(new NoData());
        }
        notifyDataSetChanged();
    }

    abstract class BaseVH extends RecyclerView.ViewHolder {

        public BaseVH(View itemView) {
            super(itemView);
        }

        abstract void bindData(Object o);
    }

    class VH extends BaseVH implements View.OnClickListener {
        private SimpleDraweeView mIconIv;
        private TextView mNameTv;
        private TextView mAuthorTv;
        private TextView mIntroTv;
        private TextView mCateTv;
        private TextView mStatusTv;

        private Books.Book itemData;

        public VH(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_book_icon);
            mNameTv = itemView.findViewById(R.id.tv_book_title);
            mAuthorTv = itemView.findViewById(R.id.tv_book_author);
            mIntroTv = itemView.findViewById(R.id.tv_book_intro);
            mCateTv = itemView.findViewById(R.id.tv_book_cate_name);
            mStatusTv = itemView.findViewById(R.id.tv_book_status);
            itemView.setOnClickListener(this);
        }

        @Override
        void bindData(Object o) {
            if (o == null) {
                return;
            }
            // The cast relies on getItemViewType having routed only Book elements to this holder.
            itemData = (Books.Book) o;
            ImgLoader.INSTANCE.loadBookCover(mIconIv, itemData.cover);
            mNameTv.setText(itemData.book_name);
            mAuthorTv.setText(itemData.author);
            mIntroTv.setText(itemData.intro);
            mCateTv.setText(itemData.cate_name);
            // INVISIBLE keeps the label's space in the layout. Both branches are set because a
            // recycled holder keeps the previous row's visibility.
            if (TextUtils.isEmpty(itemData.cate_name))
                mCateTv.setVisibility(View.INVISIBLE);
            else
                mCateTv.setVisibility(View.VISIBLE);
            // Status 0 shows the ongoing label, and any other value shows the finished label.
            if (itemData.status == 0) {
                mStatusTv.setText("连载");
            } else {
                mStatusTv.setText("完结");
            }
        }

        @Override
        public void onClick(View v) {
            // Casts the adapter's context, so the adapter must have been built with an Activity.
            BookDetailActivity.invoke((Activity) mContext, itemData.book_id);
        }
    }


    class NoDataVH extends BaseVH {


        public NoDataVH(View itemView) {
            super(itemView);
        }

        /**
         * Casts the root view, so item_no_data must inflate a NoDataView. The bound object is
         * ignored.
         */
        @Override
        void bindData(Object o) {
            ((NoDataView) itemView).setText("该标签暂无数据");
        }
    }

    /**
     * Empty marker type; only its class matters, for the instanceof checks.
     */
    class NoData {
    }
}
