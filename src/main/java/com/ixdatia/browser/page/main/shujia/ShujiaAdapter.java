/*
 * Backs the bookshelf grid or list: a header row at adapter position 0 followed by the shelf
 * books, with an "add book" placeholder kept as the last entry of the backing list. The header
 * shows the reading-time figure, the wave animation and the daily sign-in button, and this adapter
 * fetches and updates that header state. Book rows open the reader through a cover animation, and
 * a long press starts a multi-select mode that the grid and list holders share through the
 * selection list and the select flag. Item positions are shifted by one for the header: position p
 * shows mData[p - 1]. Calls that cast the context expect it to be an Activity, and sign() expects
 * a BaseActivity.
 */
package com.ixdatia.browser.page.main.shujia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.DailySignResp;
import com.ixdatia.browser.bean.ReadtimelenResp;
import com.ixdatia.browser.bean.WeektaskState;
import com.ixdatia.browser.bean.support.GetTicketStateEvent;
import com.ixdatia.browser.commonViews.WaveView;
import com.ixdatia.browser.manager.EventManager;
import com.ixdatia.browser.manager.PrefsManager;
import com.ixdatia.browser.manager.SettingManager;
import com.ixdatia.browser.manager.ShujiaManager;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.page.calendarsign.CalendarSignActivity;
import com.ixdatia.browser.page.login.LoginActivity;
import com.ixdatia.browser.page.main.shujia.anim.BookAnimView;
import com.ixdatia.browser.page.read.ReadActivity;
import com.ixdatia.browser.rxjava.SimpleEasySubscriber;
import com.ixdatia.browser.utils.ScreenUtils;
import com.ixdatia.browser.utils.ToastUtils;
import com.ixdatia.browser.utils.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ShujiaAdapter extends RecyclerView.Adapter<ShujiaAdapter.VH> {

    /**
     * Serves two roles: the offset of the header row before the first book, and the count of
     * trailing placeholder entries skipped when counting or checking selectable books.
     */
    private static final int VIRTUAL_BTN_COUNT = 1;

    /**
     * Shelf books in display order, always ending with one AddFlagData placeholder that the
     * constructor adds and setData carries over.
     */
    private final List<Books.Book> mData = new ArrayList<>();
    /**
     * Read by every book holder on bind to choose between the elevated card and the selection
     * tick, so it must be set before a notify call.
     */
    public boolean mDuringSelectOperation = false;
    /**
     * Wave animation state; TopViewVH reads it when it is created, and toChangeRun forwards later
     * changes through the listener.
     */
    public int mIsrun = 0;

    /**
     * Holds the same Book instances as mData; contains and remove match by equals, and the
     * placeholder is never added here.
     */
    private final List<Books.Book> mSelectedData = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRv;
    private OnSelectListener mOnSelectListener;
    /**
     * Font for the reading-time figure, loaded from the app assets once per adapter and applied by
     * each header holder.
     */
    private Typeface mTicketfont;
    /**
     * Set whenever a header holder is created, so setSignState and changeReadTime can update the
     * visible header; it stays null until the first header is created.
     */
    public ShujiaAdapter.TopViewVH topViewVH;
    /**
     * Installed by TopViewVH.bindData on each bind, so it always targets the wave view of the most
     * recently bound header.
     */
    private OnVisibilityChangeListner clickListner = null;
    /**
     * Cached sign state, reapplied on every header bind so a recycled header shows the last known
     * state.
     */
    private boolean isSign = false;
    /**
     * Empty until changeReadTime succeeds; the header bind skips empty values, so the layout text
     * shows until then.
     */
    private String userReadTime = "";

    private BookAnimView mBookAnimView;

    /**
     * Order matters: mRv must be assigned before setLayoutManager uses it, and the placeholder is
     * added first so setData can always read the last entry.
     */
    public ShujiaAdapter(Context context, RecyclerView rv) {
        mContext = context;
        mRv = rv;
        mBookAnimView = new BookAnimView(mContext);
        // Seeds the invariant that mData is never empty; with no books the adapter still shows two
        // rows, the header and the add button.
        mData.add(new AddFlagData());
        setLayoutManager();
        mTicketfont = Typeface.createFromAsset(mContext.getAssets(), "ticket.ttf");
    }

    /**
     * Reads the shelf mode once, at call time; the span lookup keeps that value, so a mode change
     * needs this method called again as well as new holders.
     */
    public void setLayoutManager() {
        String shelfMode = PrefsManager.getShelfMode();
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header fills all three columns of the three-column grid.
                if (position == 0) {
                    return 3;
                }
                // In list mode each book takes the full width; in grid mode each takes one span,
                // so three covers fit per row.
                if (!shelfMode.equals("grid")) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mRv.setLayoutManager(layoutManager);
    }

    /**
     * 選択モードに入り、一覧を再描画する
     */
    public void toSelect() {
        // Every row has to rebind so the holders switch to showing selection ticks.
        mDuringSelectOperation = true;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag for headers created later and passes it to the live header's wave view when
     * a listener is installed; before the first header bind there is no listener and only the
     * field changes.
     */
    public void toChangeRun(int isrun) {
        mIsrun = isrun;
        if (clickListner == null) {
            return;
        }
        clickListner.onVisibilityChange(isrun);
    }

    /**
     * Plays the opening animation on the window's decor view, and runs the rest in the animation
     * callback: start the reader, move a recommended book onto the shelf, record the read, refresh
     * the shelf list.
     */
    private void openBook(final Books.Book book, View targetView) {
        if (book == null) {
            return;
        }
        mBookAnimView.openBook((ViewGroup) ((Activity) mContext).getWindow().getDecorView(), targetView, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ReadActivity.invoke(mContext, book);
                try {
                    // A recommended book opened from the shelf is added to the collection if it is
                    // not already there, then removed from the stored recommendation list so it is
                    // not offered again.
                    if (book instanceof Books.ShuJiaRecommendBook) {
                        if (!ShujiaManager.INSTANCE.isCollected(book.book_id)) {
                            ShujiaManager.INSTANCE.add(book);
                        }

                        List<Books.ShuJiaRecommendBook> recommendBooks = PrefsManager.getShujiaRecommend();
                        Books.ShuJiaRecommendBook tmp = null;
                        // Matches by the int value of book_id, not by reference, because the
                        // stored list holds separately loaded objects; only the first match is
                        // removed.
                        for (Books.ShuJiaRecommendBook book1 : recommendBooks) {
                            if (book1.book_id.intValue() == book.book_id.intValue()) {
                                tmp = book1;
                                break;
                            }
                        }
                        if (tmp != null) {
                            recommendBooks.remove(tmp);
                            PrefsManager.setShujiaRecommend(recommendBooks);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs outside the try block, so it still happens when the recommendation handling
                // throws.
                ShujiaManager.INSTANCE.updateBookRead(book.book_id);
                EventManager.INSTANCE.refreshCollectionList();
                // With sort type 1, the opened book presumably moves to the top after the refresh,
                // so the list scrolls there to keep it in view.
                if (PrefsManager.getBookSortType() == 1) {
                    mRv.scrollToPosition(0);
                }
                return null;
            }
        });
    }

    /**
     * Looks for the closed book among the rows currently attached to the RecyclerView and plays
     * the closing animation on its cover; a book scrolled out of view has no attached row, so
     * nothing is animated.
     */
    public void closeBook(final int bookId) {
        Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, View>() {
                    @Override
                    public View call(Object o) {
                        // Walks only the attached child views; the header holder matches neither
                        // branch and is skipped.
                        int count = mRv.getChildCount();
                        View target = null;
                        for (int i = 0; i < count; i++) {
                            RecyclerView.ViewHolder vh = mRv.getChildViewHolder(mRv.getChildAt(i));
                            if (vh instanceof ListVH) {
                                if (bookId == ((ListVH) vh).mItemData.book_id) {
                                    target = ((ListVH) vh).mIconIv;
                                    break;
                                }
                            } else if (vh instanceof GridVH) {
                                if (bookId == ((GridVH) vh).mItemData.book_id) {
                                    target = ((GridVH) vh).mIconIv;
                                    break;
                                }
                            }
                        }
                        return target;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleEasySubscriber<View>() {
                    @Override
                    public void onSuccess(View target) {
                        // A null target means no visible row holds the book.
                        if (target != null) {
                            mBookAnimView.closeBook(target);
                        }
                    }
                });
    }

    /**
     * Type 1 marks the header and type 2 marks every book row, including the add button; grid or
     * list layout is decided in onCreateViewHolder, not by type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public ShujiaAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shelf mode is read again for each new holder, so holders created before a mode
        // change keep their old layout until they are recreated.
        String shelfMode = PrefsManager.getShelfMode();
        if (viewType == 1) {
            // Keeps a reference to the header holder so methods outside binding can update it
            // directly.
            topViewVH = new TopViewVH(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_topview, parent, false));
        } else {
            if (!shelfMode.equals("grid")) {
                return new ShujiaAdapter.ListVH(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_shujia_list, parent, false));
            } else {
                return new ShujiaAdapter.GridVH(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_shujia, parent, false));
            }
        }
        // Only the header branch reaches this return; both book branches return early.
        return topViewVH;
    }

    @Override
    public void onBindViewHolder(ShujiaAdapter.VH holder, int position) {
        // The header takes no book; its bindData ignores the argument and reads the adapter's
        // cached fields instead.
        if (position == 0) {
            holder.bindData(null);
        } else {
            // Example with two books: mData is [A, B, add], so positions 1, 2 and 3 bind A, B and
            // the add button.
            holder.bindData(mData.get(position - VIRTUAL_BTN_COUNT));
        }
    }

    @Override
    public int getItemCount() {
        // Example: two books give mData size 3 and an item count of 4, covering the header, two
        // books and the add button.
        return mData.size() + VIRTUAL_BTN_COUNT;
    }

    /**
     * Changes state only; callers issue their own notify so the rows redraw.
     */
    protected void clearStatus() {
        mSelectedData.clear();
        mDuringSelectOperation = false;
    }

    /**
     * @param data 数据を更新して通知
     */
    public void setData(List<Books.Book> data) {
        // Leaves select mode before replacing the list, so entries left over from the old list
        // cannot stay selected.
        clearStatus();

        // Takes the existing placeholder from the end of the list so the same instance is put back
        // after the new books.
        AddFlagData addFlagData = (AddFlagData) mData.get(mData.size() - 1);

        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }

        // Appended after the new books so the add button always stays last.
        mData.add(addFlagData);

        notifyDataSetChanged();
    }

    public void setOnEventListener(OnSelectListener l) {
        mOnSelectListener = l;
    }

    /**
     * 一括選択
     */
    public void seletedAll() {
        // Copies every entry, then removes the last, which drops the trailing placeholder; mData
        // is never empty, so len - 1 is a valid index.
        mSelectedData.clear();
        mSelectedData.addAll(mData);
        int len = mSelectedData.size();
        mSelectedData.remove(len - 1);
        notifyDataSetChanged();
    }

    /**
     * 選択の解除
     */
    public void unSelectAll() {
        mSelectedData.clear();
        notifyDataSetChanged();
    }

    /**
     * @return すべて選択されました
     */
    public boolean isSelectedAll() {
        int len = mData.size();
        // The loop stops before the last entry, so the placeholder is not checked; with only the
        // placeholder present, the loop does not run and the result is true.
        for (int i = 0; i <= len - VIRTUAL_BTN_COUNT - 1; i++) {
            if (!mSelectedData.contains(mData.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Number of real books. Example: mData [A, B, add] gives 2.
     */
    public int getSelectableCount() {
        return mData.size() - VIRTUAL_BTN_COUNT;
    }

    /**
     * 現在選択されているものを削除する
     */
    public void delete() {
        // Removes each selected book from the adapter list by equals.
        for (Books.Book item : mSelectedData) {
            mData.remove(item);
        }

        // Hands the manager its own copy, so later changes to mSelectedData do not change the list
        // passed in.
        List<Books.Book> tmp = new ArrayList<>(mSelectedData);
        ShujiaManager.INSTANCE.removeSome(tmp);
    }

    public void finishSelectOperation() {
        clearStatus();
        notifyDataSetChanged();
    }

    /**
     * Common base for the header and book holders, so one adapter type can bind either; each
     * subclass is its own click and long-click listener.
     */
    abstract class VH extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public VH(View itemView) {
            super(itemView);
        }

        abstract void bindData(Books.Book itemData);
    }

    /**
     * Grid cell for a book or the add button; it shares the adapter's selection state with ListVH
     * and works the same way except for the layout and the text it shows.
     */
    class GridVH extends VH {

        private TextView message;
        private CardView mCardContainer;
        private SimpleDraweeView mIconIv;
        private TextView mNameTv;
        private TextView mScheduleTv;
        private TextView mHasupTv;
        private ImageView mSelectedIv;
        private ImageView mRecommendFlagView;

        /**
         * Last bound entry, which click handlers act on; it stays null until the first bind with a
         * non-null book.
         */
        private Books.Book mItemData;

        public GridVH(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_book_icon);
            mSelectedIv = itemView.findViewById(R.id.iv_selected);
            mRecommendFlagView = itemView.findViewById(R.id.mRecommendFlagView);
            mNameTv = itemView.findViewById(R.id.tv_book_title);
            mScheduleTv = itemView.findViewById(R.id.tv_book_schedule);
            message = itemView.findViewById(R.id.message);
            mCardContainer = itemView.findViewById(R.id.mCardContainer);
            mHasupTv = itemView.findViewById(R.id.tv_hasup);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        // 現在の本のステータスを判断し、表示
        @Override
        void bindData(Books.Book itemData) {
            // Null is passed only to the header position, so a book holder ignores it and keeps
            // its previous content.
            if (itemData == null) return;
            mItemData = itemData;
            //リコメンドタグ表示判断
            if (mItemData instanceof Books.ShuJiaRecommendBook) {
                // Set on every bind because holders are recycled and would otherwise keep the tag
                // from an earlier book.
                mRecommendFlagView.setVisibility(View.VISIBLE);
            } else {
                mRecommendFlagView.setVisibility(View.GONE);
            }
            // 書籍追加ボタンかどうか
            if (mItemData instanceof AddFlagData) {
                // The placeholder shows the add icon and blanks every field that a recycled book
                // cell may have filled.
                mIconIv.setImageResource(R.drawable.add_book_flag);
                mNameTv.setText("");
                mScheduleTv.setText("");
                message.setVisibility(View.GONE);
                mHasupTv.setVisibility(View.GONE);
                notShowFlag();
            } else {
                // 読書進行状況、読もうとしている章
                ImgLoader.INSTANCE.loadBookCover(mIconIv, mItemData.cover);
                mNameTv.setText(mItemData.book_name);
                // Element 0 is the current chapter and element 2 decides whether the book has been
                // read at all.
                int[] readProgress = SettingManager.getInstance().getReadProgress(mItemData.book_id);
                // Gives the percentage times 100 in integer math. Example: chapter 3 of 40 gives
                // 30000 / 40 = 750, shown as 7.5; chapter 1 of 3 truncates to 3333, shown as
                // 33.33. A zero last_index yields 0 and avoids dividing by zero.
                int last_readChapter = mItemData.last_index == 0 ? 0 : readProgress[0] * 10000 / mItemData.last_index;
                float last_readChapterPer = ((float) last_readChapter / (float) 100);
                if (readProgress[2] == 0) { // 読書1回未満
                    mScheduleTv.setText("未读");
                } else if (mItemData.last_index > 10) { // 10章より多い
                    // The percentage is shown only for books with more than ten chapters; shorter
                    // books show empty text.
                    mScheduleTv.setText("已读" + last_readChapterPer + "%");
                } else {
                    mScheduleTv.setText("");
                }
                // The update tag and its message appear only when has_new is non-zero and status
                // is not 1; every other case hides both.
                int hasNew = mItemData.has_new;
                if (hasNew == 0) {
                    mHasupTv.setVisibility(View.GONE);
                    message.setVisibility(View.GONE);
                } else { // 完結していない場合は更新タグの表示を許可する
                    if (mItemData.status != 1) {
                        mHasupTv.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                    } else {
                        mHasupTv.setVisibility(View.GONE);
                        message.setVisibility(View.GONE);
                    }
                }
                // 選択状態の表示
                if (!mDuringSelectOperation) {
                    // Normal mode shows the raised card and no tick; select mode flattens the card
                    // and shows a ticked or unticked mark.
                    mCardContainer.setCardElevation(ScreenUtils.dpToPx(6));
                    notShowFlag();
                } else {
                    mCardContainer.setCardElevation(0);
                    if (mSelectedData.contains(mItemData)) {
                        showSelectedFlag();
                    } else {
                        showUnselectedFlag();
                    }
                }
            }
        }

        /**
         * Clicks on the placeholder do nothing in either mode.
         */
        @Override
        public void onClick(View v) {
            if (mItemData == null) return;
            if (!(mItemData instanceof AddFlagData)) {
                if (mDuringSelectOperation) {
                    if (mSelectedData.contains(mItemData)) {
                        mSelectedData.remove(mItemData);
                    } else {
                        mSelectedData.add(mItemData);
                    }
                    if (mOnSelectListener != null) mOnSelectListener.onSelectedCountChange(mSelectedData.size());
                    // Only this row is redrawn, since one toggle changes only one tick.
                    notifyItemChanged(getAdapterPosition());
                } else {
                    // The cover view is passed so the opening animation starts from this cell.
                    openBook(mItemData, mIconIv);
                }
            }
        }

        /**
         * Starts select mode with the pressed book already selected, so the listener gets a begin
         * event and then a count of 1.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mItemData == null) return false;
            if (!(mItemData instanceof AddFlagData)) {
                if (!mDuringSelectOperation) {
                    // Set before notifyDataSetChanged so the full rebind shows ticks on every row.
                    mDuringSelectOperation = true;
                    mSelectedData.add(mItemData);
                    notifyDataSetChanged();
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onBeginSelectOperation();
                        mOnSelectListener.onSelectedCountChange(mSelectedData.size());
                    }
                    // Consumes the long press only when it starts select mode; in select mode it
                    // returns false.
                    return true;
                }
            }
            return false;
        }

        void showSelectedFlag() {
            mSelectedIv.setImageResource(R.drawable.ic_selected);
        }

        void showUnselectedFlag() {
            mSelectedIv.setImageResource(R.drawable.ic_unselected);
        }

        /**
         * Clears the tick image so a recycled cell carries no selection mark.
         */
        void notShowFlag() {
            mSelectedIv.setImageBitmap(null);
        }
    }

    /**
     * List row for a book or the add button; selection and clicks work as in GridVH, but it shows
     * chapter text and an author or latest-chapter line instead of the update tag.
     */
    class ListVH extends VH {

        private TextView message;
        private CardView mCardContainer;
        private SimpleDraweeView mIconIv;
        private TextView mNameTv;
        private TextView mScheduleTv;
        private TextView mNewcharpterTv;
        private ImageView mSelectedIv;
        private ImageView mRecommendFlagView;
        private Books.Book mItemData;

        public ListVH(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_book_icon);
            mSelectedIv = itemView.findViewById(R.id.iv_selected);
            mRecommendFlagView = itemView.findViewById(R.id.mRecommendFlagView);
            mNameTv = itemView.findViewById(R.id.tv_book_title);
            mScheduleTv = itemView.findViewById(R.id.tv_book_schedule);
            message = itemView.findViewById(R.id.message);
            mCardContainer = itemView.findViewById(R.id.mCardContainer);
            mNewcharpterTv = itemView.findViewById(R.id.tv_book_newcharpter);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        void bindData(Books.Book itemData) {
            if (itemData == null) return;
            mItemData = itemData;
            //リコメンドタグ表示判断
            if (mItemData instanceof Books.ShuJiaRecommendBook) {
                mRecommendFlagView.setVisibility(View.VISIBLE);
            } else {
                mRecommendFlagView.setVisibility(View.GONE);
            }
            if (mItemData instanceof AddFlagData) {
                mIconIv.setImageResource(R.drawable.add_book_flag);
                mNameTv.setText("");
                mScheduleTv.setText("");
                message.setVisibility(View.GONE);
                mNewcharpterTv.setText("");
                notShowFlag();
            } else {
                ImgLoader.INSTANCE.loadBookCover(mIconIv, mItemData.cover);
                mNameTv.setText(mItemData.book_name);
                int[] readProgress = SettingManager.getInstance().getReadProgress(mItemData.book_id);
                // Same integer percentage as the grid cell: chapter 20 of 80 gives 2500, shown as
                // 25.0.
                int last_readChapter = mItemData.last_index == 0 ? 0 : readProgress[0] * 10000 / mItemData.last_index;
                float last_readChapterPer = ((float) last_readChapter / (float) 100);
                if (readProgress[2] == 0) {
                    mScheduleTv.setText("未读");
                } else if (mItemData.last_index > 10) {
                    // Both branches show the current chapter number; only books with more than ten
                    // chapters also get the percentage.
                    mScheduleTv.setText("正在读:第" + readProgress[0] + "章" + "  已读" + last_readChapterPer + "%");
                } else {
                    mScheduleTv.setText("正在读:第" + readProgress[0] + "章");
                }
                // Status 1 shows the author; other statuses show the latest chapter name, or the
                // author when the name is null.
                if (mItemData.status == 1) {
                    mNewcharpterTv.setText(mItemData.author);
                } else {
                    if (mItemData.last_name != null) {
                        mNewcharpterTv.setText("最新：" + mItemData.last_name);
                    } else {
                        mNewcharpterTv.setText(mItemData.author);
                    }
                }

                int hasNew = mItemData.has_new;
                // Hidden first so a recycled row does not keep a visible message; it is shown only
                // for has_new non-zero with status not 1.
                message.setVisibility(View.GONE);
                if (hasNew == 0) {
                } else {
                    if (mItemData.status != 1) {
                        message.setVisibility(View.VISIBLE);
                    }
                }
                // Same selection display rules as the grid cell.
                if (!mDuringSelectOperation) {
                    mCardContainer.setCardElevation(ScreenUtils.dpToPx(6));
                    notShowFlag();
                } else {
                    mCardContainer.setCardElevation(0);
                    if (mSelectedData.contains(mItemData)) {
                        showSelectedFlag();
                    } else {
                        showUnselectedFlag();
                    }
                }
            }
        }

        /**
         * Same behaviour as GridVH.onClick: toggle selection in select mode, otherwise open the
         * book.
         */
        @Override
        public void onClick(View v) {
            if (mItemData == null) return;
            if (!(mItemData instanceof AddFlagData)) {
                if (mDuringSelectOperation) {
                    if (mSelectedData.contains(mItemData)) {
                        mSelectedData.remove(mItemData);
                    } else {
                        mSelectedData.add(mItemData);
                    }
                    if (mOnSelectListener != null) mOnSelectListener.onSelectedCountChange(mSelectedData.size());
                    notifyItemChanged(getAdapterPosition());
                } else {
                    openBook(mItemData, mIconIv);
                }
            }
        }

        /**
         * Same entry into select mode as GridVH.onLongClick.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mItemData == null) return false;
            if (!(mItemData instanceof AddFlagData)) {
                if (!mDuringSelectOperation) {
                    mDuringSelectOperation = true;
                    mSelectedData.add(mItemData);
                    notifyDataSetChanged();
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onBeginSelectOperation();
                        mOnSelectListener.onSelectedCountChange(mSelectedData.size());
                    }
                    return true;
                }
            }
            return false;
        }

        void showSelectedFlag() {
            mSelectedIv.setImageResource(R.drawable.ic_selected);
        }

        void showUnselectedFlag() {
            mSelectedIv.setImageResource(R.drawable.ic_unselected);
        }

        void notShowFlag() {
            mSelectedIv.setImageBitmap(null);
        }
    }

    /**
     * Header row holding the reading-time figure, the wave animation and the sign-in label; only
     * the sign-in label gets a click listener.
     */
    class TopViewVH extends VH {
        private ConstraintLayout conReadTime;
        public TextView mReadTimeTv;
        private WaveView mWaveView;

        public TextView tvSignState;

        public TopViewVH(View itemView) {
            super(itemView);
            conReadTime = (ConstraintLayout) itemView.findViewById(R.id.conReadTime);
            mReadTimeTv = (TextView) itemView.findViewById(R.id.mReadTimeTv);
            mWaveView = (WaveView) itemView.findViewById(R.id.mWaveView);
            // The custom ticket font applies to the reading-time figure only.
            mReadTimeTv.setTypeface(mTicketfont);
            // Starts the wave from the adapter's current flag, because toChangeRun calls made
            // before this holder existed had no listener to reach.
            mWaveView.toggleAnimation(mIsrun);
            tvSignState = itemView.findViewById(R.id.tv_signstate);
            tvSignState.setOnClickListener(this);
        }

        /**
         * Uses only adapter state, so any rebind restores the header from the cached values.
         */
        @Override
        void bindData(Books.Book itemData) {
            // Replaces the adapter-wide listener each time, so toChangeRun controls this header's
            // wave view.
            setOnVisibilityChangeListner(new OnVisibilityChangeListner() {
                @Override
                public void onVisibilityChange(int vis) {
                    mWaveView.toggleAnimation(vis);
                }
            });
            // Applies the cached flag; setSignState also writes through topViewVH, which is this
            // holder once it has been created.
            setSignState(isSign);
            if (!TextUtils.isEmpty(userReadTime)) {
                mReadTimeTv.setText(userReadTime);
            }
        }

        /**
         * Without a login it opens the login page; when logged in, the label text decides between
         * signing in and opening the sign calendar.
         */
        @Override
        public void onClick(View v) {
            if (UserManager.INSTANCE.isLogin()) {
                // Only the unsigned label set by setSignState contains this text, so after signing
                // in a click opens the calendar instead.
                if (tvSignState.getText().toString().contains("签到")) {
                    sign();
                } else {
                    CalendarSignActivity.Companion.start((Activity) mContext);
                }
            } else {
                LoginActivity.S.invoke((Activity) mContext);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Implemented by the screen hosting the shelf to track select mode; the holders call
     * onBeginSelectOperation once when a long press starts it and onSelectedCountChange after each
     * change to the selection.
     */
    public interface OnSelectListener {
        /**
         * 選択操作の開始
         */
        void onBeginSelectOperation();

        /**
         * @param selectedCount 現在選択されている数
         */
        void onSelectedCountChange(int selectedCount);
    }

    /**
     * 末尾の書籍追加ボタン用のダミーデータ
     */
    class AddFlagData extends Books.Book {

    }

    /**
     * Carries the wave animation flag from toChangeRun to the header.
     */
    interface OnVisibilityChangeListner {
        void onVisibilityChange(int vis);
    }

    /**
     * Package-private; in this code the only caller is TopViewVH.bindData.
     */
    void setOnVisibilityChangeListner(OnVisibilityChangeListner clickListner) {
        this.clickListner = clickListner;
    }

    /**
     * Caches the flag even with no header so the next bind applies it; with a live header the
     * label text changes at once.
     */
    public void setSignState(boolean temp) {
        isSign = temp;
        if (topViewVH != null) {
            if (temp) {
                topViewVH.tvSignState.setText("明日奖励 >>");
            } else {
                // Puts the reward count from XsApp into the unsigned label; this label is the one
                // onClick checks for.
                topViewVH.tvSignState.setText(String.format("签到+%s书券", XsApp.sign_count));
            }
        }
    }

    /**
     * Skipped when logged out. Calls saveReadtimelen with 0 to fetch the stored total, shows it
     * divided by 60, and at a quotient of 600 or more checks the weekly task record.
     */
    public void changeReadTime() {
        if (UserManager.INSTANCE.isLogin()) {
            BookApi.getInstance().saveReadtimelen(0)
                    .subscribe(new SimpleEasySubscriber<ReadtimelenResp>() {
                        @Override
                        public void onSuccess(ReadtimelenResp readtimelenResp) {
                            super.onSuccess(readtimelenResp);
                            // Integer division truncates: a total of 150 shows as 2.
                            userReadTime = String.valueOf(readtimelenResp.getRows().getTimelen() / 60);
                            if (topViewVH != null) {
                                topViewVH.mReadTimeTv.setText(userReadTime);
                            }
                            // Example: a total of 36000 gives 600 and enters this branch; 35999
                            // gives 599 and does not.
                            if (readtimelenResp.getRows().getTimelen() / 60 >= 600) {
                                //获取当前周数
                                Calendar c = Calendar.getInstance();
                                // Counts weeks from Monday, so the week number used for the stored
                                // record follows Monday-start weeks.
                                c.setFirstDayOfWeek(Calendar.MONDAY);
                                int week = c.get(Calendar.WEEK_OF_YEAR);
                                WeektaskState weektaskState = PrefsManager.getWeektaskState();
                                // An event with false is posted only when the stored week is the
                                // current one and its state is true; every other case posts true.
                                if (weektaskState.getWeekdate() == week) {
                                    if (weektaskState.getState()) {
                                        EventBus.getDefault().post(new GetTicketStateEvent(false));
                                    } else {
                                        EventBus.getDefault().post(new GetTicketStateEvent(true));
                                    }
                                } else {
                                    EventBus.getDefault().post(new GetTicketStateEvent(true));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Shows a loading dialog, which requires a BaseActivity context, then posts the sign-in
     * request and handles the result codes.
     */
    private void sign() {
        ((BaseActivity) mContext).showLoadingDialog();
        BookApi.getInstance().saveSign()
                .subscribe(new SimpleEasySubscriber<DailySignResp>() {
                    @Override
                    public void onSuccess(DailySignResp dailySignResp) {
                        super.onSuccess(dailySignResp);
                        // Code 200 marks the day signed, signals an account change and posts the
                        // ticket event.
                        if (dailySignResp.code == 200) {
                            setSignState(true);
                            EventManager.INSTANCE.postAccChangeEvent();
                            EventBus.getDefault().post(new GetTicketStateEvent(true));
                        } else if (dailySignResp.code == 210) {
                            ToastUtils.showSingleToast(dailySignResp.msg);
                            setSignState(true);
                        } else {
                            // Other codes keep the unsigned state and show the server message, or
                            // a fixed failure text when the message is empty.
                            if (TextUtils.isEmpty(dailySignResp.msg)) {
                                ToastUtils.showSingleToast("签到失败");
                            } else {
                                ToastUtils.showSingleToast(dailySignResp.msg);
                            }
                        }
                    }

                    // A failed request shows the fixed failure text and leaves the sign state
                    // unchanged.
                    @Override
                    public void onFail(String reason) {
                        super.onFail(reason);
                        ToastUtils.showSingleToast("签到失败");
                    }

                    // The loading dialog is dismissed in onFinish rather than in onSuccess or
                    // onFail.
                    @Override
                    public void onFinish(boolean suc, DailySignResp result, Throwable error) {
                        super.onFinish(suc, result, error);
                        ((BaseActivity) mContext).dismissLoadingDialog();
                    }
                });
    }

}
