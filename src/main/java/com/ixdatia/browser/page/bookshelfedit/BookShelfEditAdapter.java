/*
 * Backs a bookshelf edit screen: a RecyclerView adapter that shows each book with a selected or
 * unselected mark, and lets the user toggle rows, select all, clear the selection and delete the
 * chosen books. It shares two lists. books holds the rows on screen, and selectedBooks holds the
 * chosen subset, which each row reads when bound and changes when clicked. A row click reports the
 * new selection size to the optional listener and redraws only that row, while bulk changes redraw
 * everything. Deleting sends the selected ids to the server, then on success removes those books
 * from the app-wide book list and reloads the rows from it.
 */
package com.ixdatia.browser.page.bookshelfedit;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixdatia.browser.BaseActivity;
import com.ixdatia.browser.R;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.BaseBean;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.ResponseChecker;
import com.ixdatia.browser.utils.ToastUtils;
import com.ixdatia.browser.utils.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class BookShelfEditAdapter extends RecyclerView.Adapter {
    /**
     * Also cast to BaseActivity to show and hide loading around deletion, so the adapter must be
     * built with such an activity.
     */
    private Context context;

    /**
     * The adapter's own list: setBooks copies into it rather than keeping the caller's list, so
     * later edits to that list don't show until setBooks runs again.
     */
    private List<Books.Book> books = new ArrayList<>();

    /**
     * Matched with List contains and remove, so it follows Books.Book equality; a click removes a
     * book that is already present, so a row click never adds it twice.
     */
    private final List<Books.Book> selectedBooks = new ArrayList<>();

    public BookShelfEditAdapter(Context context) {
        this.context = context;
    }

    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        return new BookItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shujia, parent, false));
    }

    public void bindBookViewHolder(BookViewHolder holder, int position) {
        holder.bind(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Clears without redrawing or calling the listener; the caller does the redraw.
     */
    protected void clearSelected() {
        selectedBooks.clear();
    }

    /**
     * The selection is reset before the rows are replaced, so it holds no book from the old list;
     * a null argument leaves an empty list.
     */
    public void setBooks(List<Books.Book> books) {
        clearSelected();

        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    private OnSelectedCountListener listener;

    public void setOnSelectedCountListener(OnSelectedCountListener listener) {
        this.listener = listener;
    }

    /**
     * Neither this nor deselectAll calls the listener, so callers read getSelectedCount themselves
     * afterwards.
     */
    public void selectAll() {
        selectedBooks.clear();
        selectedBooks.addAll(books);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first displayed book missing from the selection, e.g. 3 books with 2
     * selected gives false; with no books the loop never runs and the result is true.
     */
    public boolean isAllSelected() {
        int size = books.size();
        for (int i = 0; i <= size - 1; ++i) {
            if (!selectedBooks.contains(books.get(i))) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        return selectedBooks.size();
    }

    public void deleteSelectedBooks() {
        ((BaseActivity) context).showLoading();
        // Builds a bracketed id list: selected ids 5 and 9 give "[5,9," and the trailing comma is
        // then replaced with "]", giving "[5,9]".
        StringBuilder sb = new StringBuilder("[");
        for (Books.Book book : selectedBooks) {
            sb.append(book.book_id).append(",");
        }

        String bookIds = sb.replace(sb.lastIndexOf(","), sb.length(), "]").toString();

        BookApi.getInstance().delShelf(bookIds).subscribe(new EmptySubscriber<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);

                // Only a success code changes anything; otherwise the server message is shown and
                // the selection stays as it was.
                if (ResponseChecker.instance.isSuccess(baseBean.code)) {
                    // The shared list is trimmed first and the rows are rebuilt from it, so the
                    // screen matches the app-wide shelf rather than a local copy.
                    XsApp.getInstance().getBookList().removeAll(selectedBooks);

                    selectedBooks.clear();

                    books.clear();
                    books.addAll(XsApp.getInstance().getBookList());
                    notifyDataSetChanged();

                    // Reports the now empty selection, 0, so the caller can refresh its count.
                    if (listener != null) {
                        listener.onSelectedCountChanged(selectedBooks.size());
                    }
                    AddressSelection.onShelfChanged();
                } else {
                    ToastUtils.showError(baseBean.message);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onFinish(boolean success, BaseBean baseBean, Throwable e) {
                // Loading shown at the start of deleteSelectedBooks is hidden here.
                super.onFinish(success, baseBean, e);

                ((BaseActivity) context).dismissLoading();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BookItemViewHolder.
        bindBookViewHolder((BookViewHolder) holder, position);
    }

    public interface OnSelectedCountListener {
        void onSelectedCountChanged(int size);
    }

    abstract class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BookViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(Books.Book book);

    }

    class BookItemViewHolder extends BookViewHolder {

        private SimpleDraweeView coverView;
        private ImageView selectedIcon;
        private ImageView recommendFlagView;
        private TextView titleView;
        private TextView scheduleView;
        private TextView messageView;
        private CardView cardContainer;

        private TextView hasUpdateView;

        /**
         * Set by bind; onClick toggles this book, so clicks act on whatever the row last showed.
         */
        private Books.Book book;

        public BookItemViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_book_icon);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            recommendFlagView = itemView.findViewById(R.id.mRecommendFlagView);
            recommendFlagView.setVisibility(View.GONE); // 编辑模式下不显示推荐

            titleView = itemView.findViewById(R.id.tv_book_title);
            scheduleView = itemView.findViewById(R.id.tv_book_schedule);
            scheduleView.setVisibility(View.GONE); // 编辑模式下不显示进度
            messageView = itemView.findViewById(R.id.message);
            messageView.setVisibility(View.GONE);
            cardContainer = itemView.findViewById(R.id.mCardContainer);

            hasUpdateView = itemView.findViewById(R.id.tv_hasup);
            hasUpdateView.setVisibility(View.GONE);

            // The whole row toggles selection.
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(Books.Book book) {
            this.book = book;

            ImgLoader.instance.loadBookCover(coverView, this.book.corver_url);
            titleView.setText(this.book.name);

            cardContainer.setCardElevation(0f); // 在编辑模式下取消阴影

            if (selectedBooks.contains(this.book)) {
                selectedIcon.setImageResource(R.drawable.ic_selected);
            } else {
                selectedIcon.setImageResource(R.drawable.ic_unselected);
            }
        }

        @Override
        public void onClick(View v) {
            // Flips membership of the bound book, then reports the new size.
            if (selectedBooks.contains(book)) {
                selectedBooks.remove(book);
            } else {
                selectedBooks.add(book);
            }

            if (listener != null) {
                listener.onSelectedCountChanged(selectedBooks.size());
            }

            // Redraws only this row, so bind picks the icon that matches the new state.
            notifyItemChanged(getAdapterPosition());
        }
    }
}
