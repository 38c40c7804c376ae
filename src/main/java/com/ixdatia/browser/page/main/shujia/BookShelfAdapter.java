/*
 * Feeds a RecyclerView bookshelf in which adapter position 0 is a header row (reading time, wave
 * progress and the daily sign-in button), and each later position maps to items shifted by one,
 * with an AddBookItem placeholder kept last in items. Book rows use list or grid holders, chosen
 * from the shelf-mode preference, and the span lookup makes rows full width except for grid books.
 * A click either opens a book through a cover animation or, in edit mode, toggles it in
 * selectedBooks, which selectAll, isAllSelected and deleteSelected then work on. Network results
 * for reading time and sign-in are stored in fields that the header reapplies when bound, and they
 * are also pushed to the header directly if it already exists.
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
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.ShujiaManager;
import com.ixdatia.browser.manager.SettingManager;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.DailySignResp;
import com.ixdatia.browser.bean.ReadtimelenResp;
import com.ixdatia.browser.bean.WeektaskState;
import com.ixdatia.browser.bean.support.GetTicketStateEvent;
import com.ixdatia.browser.commonViews.WaveView;
import com.ixdatia.browser.page.calendarsign.CalendarSignActivity;
import com.ixdatia.browser.page.login.LoginActivity;
import com.ixdatia.browser.page.main.shujia.anim.BookAnimView;
import com.ixdatia.browser.page.read.ReadActivity;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.ScreenUtils;
import com.ixdatia.browser.utils.ToastUtils;
import com.ixdatia.browser.utils.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class BookShelfAdapter extends RecyclerView.Adapter {

    /**
     * View type for position 0. Every other position reports type 2, and the holder class for type
     * 2 depends on the shelf mode at the moment the holder is created.
     */
    private final static int TYPE_TOP = 0x01;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Shelf books followed by one AddBookItem placeholder. The constructor adds it and setBooks
     * re-appends it, so the last element is that placeholder, which setBooks, selectAll and
     * isAllSelected rely on.
     */
    private final List<Books.Book> items = new ArrayList<>();
    /**
     * Set by a long-press or enterEditMode and cleared by resetEditState; both holder types read
     * it in bind and click handling.
     */
    public boolean editMode = false;
    private BookAnimView animView;
    /**
     * The most recent header holder created. It stays null until RecyclerView builds the header,
     * so every writer checks it first.
     */
    public TopViewHolder topHolder;
    /**
     * Kept so that a header holder built later can start its wave at the current value.
     */
    public int progress = 0;


    /**
     * Books ticked in edit mode. Membership is tested with List.contains, so it follows the book's
     * equals.
     */
    private final List<Books.Book> selectedBooks = new ArrayList<>();

    public BookShelfAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.animView = new BookAnimView(this.context);

        // Added before any setBooks call, because setBooks casts the last element to AddBookItem.
        items.add(new AddBookItem());

        setupLayoutManager();

        // Loaded here, before any holder exists, because the TopViewHolder constructor applies
        // this typeface to the reading-time text.
        typeface = Typeface.createFromAsset(context.getAssets(), "ticket.ttf");
    }

    public void setupLayoutManager() {

        // The mode is read once per call, so after the preference changes, setupLayoutManager must
        // run again for the spans to follow.
        String shelfMode = AppPrefs.getShelfMode();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Three-column grid. The header always spans all 3 columns. In any mode other than
                // "grid", each book row also spans 3, giving a single-column list. Grid books take
                // 1 span each, so 3 fit per row.
                if (position == 0) {
                    return 3;
                } else if (!shelfMode.equals("grid")) {
                    return 3;
                }

                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
    }


    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Stored first so the value survives until a header exists; it is forwarded only once
     * TopViewHolder.bind has registered a listener.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressListener == null) {
            return;
        }
        progressListener.onProgress(progress);
    }

    private void openBook(Books.Book book, View view) {
        if (book == null) {
            return;
        }

        // Runs the open animation on the Activity's decor view, so context must be an Activity.
        // handleContent does the rest when animView invokes the Function0.
        animView.openBook((ViewGroup) ((Activity) context).getWindow().getDecorView(), view, new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
                return handleContent();
            }

            public Unit handleContent() {

                ReadActivity.start(context, book);

                //如果是推荐书籍打开立马清理
                try {
                    // A recommended book is added to the shelf if it is not already collected, and
                    // it is removed from the stored recommend list. The match uses the int value
                    // of book_id, not the reference. Errors here are printed and swallowed, so the
                    // read tracking below still runs.
                    if (book instanceof Books.ShuJiaRecommendBook) {
                        if (!ShujiaManager.INSTANCE.isCollected(book.book_id)) {
                            ShujiaManager.INSTANCE.add(book);
                        }

                        List<Books.ShuJiaRecommendBook> recommendBooks = AppPrefs.getShujiaRecommend();
                        Books.ShuJiaRecommendBook findedBook = null;

                        for (Books.ShuJiaRecommendBook b1 : recommendBooks) {
                            if (b1.book_id.intValue() == book.book_id.intValue()) {
                                findedBook = b1;
                                break;
                            }
                        }

                        if (findedBook != null) {
                            recommendBooks.remove(findedBook);
                            AppPrefs.saveShujiaRecommend(recommendBooks);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Marks the book as read and broadcasts a shelf change. When the sort type is 1,
                // the list also scrolls to the top.
                ShujiaManager.INSTANCE.updateBookRead(book.book_id);
                AddressSelection.notifyBookShelfChanged();
                if (AppPrefs.getBookSortType() == 1) {
                    recyclerView.scrollToPosition(0);
                }

                return null;
            }
        });

    }

    public void playAnimForBook(int bookId) {
        // Searches only the child views currently attached, so a book scrolled off screen gets no
        // close animation. The lookup and the subscriber both run on the main thread, where
        // RecyclerView children are read.
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, View>() {
            @Override
            public View call(Object o) {
                return findBookView(o);
            }

            public View findBookView(Object o) {
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    RecyclerView.ViewHolder chiledHolder = recyclerView.getChildViewHolder(childAt);
                    if (chiledHolder instanceof BookItemViewHolder) {

                        if (bookId == ((BookItemViewHolder) chiledHolder).book.book_id) {
                            return ((BookItemViewHolder) chiledHolder).coverView;
                        }

                    } else if (chiledHolder instanceof GridBookHolder) {

                        if (bookId == ((GridBookHolder) chiledHolder).book.book_id) {
                            return ((GridBookHolder) chiledHolder).coverView;
                        }
                    }
                }

                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySubscriber<View>() {
            @Override
            public void onSuccess(View view) {
                if (view != null) {
                    animView.closeBook(view);
                }
            }
        });
    }

    interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Assigns topHolder as a side effect, so later network results can update the header directly.
     */
    public BookHolder createHolder(ViewGroup parent, int viewType) {

        String shelfMode = AppPrefs.getShelfMode();

        if (viewType == TYPE_TOP) {
            topHolder = new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topview, parent, false));
            return topHolder;
        } else if (!shelfMode.equals("grid")) {
            return new BookItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shujia_list, parent, false));
        } else {
            return new GridBookHolder(LayoutInflater.from(context).inflate(R.layout.item_shujia, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookHolder) holder, position);
    }

    /**
     * Position 0 is the header and is bound with null. Position p shows items[p-1], so position 1
     * is the first book and position items.size() is the placeholder.
     */
    public void bindHolder(BookHolder holder, int position) {
        if (position == 0) {
            holder.bind(null);
        } else {
            holder.bind(items.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header. For example, three books plus the placeholder make items
        // size 4 and a count of 5.
        return items.size() + 1;
    }

    protected void resetEditState() {
        selectedBooks.clear();
        editMode = false;
    }

    /**
     * Keeps the existing placeholder instance: it is taken from the end before clearing and
     * re-appended after the new books, so a null list leaves only the placeholder. Edit state is
     * reset because the old selection may name books that are no longer listed.
     */
    public void setBooks(List<Books.Book> books) {
        resetEditState();
        AddBookItem addItem = (AddBookItem) items.get(items.size() - 1);
        items.clear();
        if (books != null) {
            items.addAll(books);
        }

        items.add(addItem);
        notifyDataSetChanged();

    }

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Copies every item, then drops the last one, which is the placeholder. No SelectionListener
     * call is made here.
     */
    public void selectAll() {
        selectedBooks.clear();
        selectedBooks.addAll(items);
        selectedBooks.remove(selectedBooks.size() - 1);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    /**
     * Checks indexes 0 through size-2, which is every book but the trailing placeholder; for items
     * of size 4, it checks 0, 1 and 2. With only the placeholder, k is -1, the loop never runs and
     * the result is true.
     */
    public boolean isAllSelected() {
        int i = 0;
        int j = items.size();
        int k = j - 1 - 1;
        while (i <= k) {
            if (!selectedBooks.contains(items.get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Leaves out the placeholder.
     */
    public int getBookCount() {
        return items.size() - 1;
    }

    public void deleteSelected() {
        // The placeholder is never in selectedBooks, so it stays last in items. ShujiaManager
        // receives a copy of the selection.
        for (Books.Book book : selectedBooks) {
            items.remove(book);
        }

        List<Books.Book> books = new ArrayList<>(selectedBooks);
        ShujiaManager.INSTANCE.removeSome(books);
    }

    /**
     * Clears the selection and the edit flag, then rebinds every row so that icons and elevation
     * return to normal styling.
     */
    public void exitEditMode() {
        resetEditState();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else {
            return 2;
        }

    }

    /**
     * Common base, so onBindViewHolder can call bind on header, list and grid holders alike.
     */
    abstract class BookHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public BookHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives null for the header; otherwise it receives a shelf item, which may be the
         * placeholder.
         */
        abstract void bind(Books.Book novel);
    }

    public interface SelectionListener {
        void onEditStarted();

        void onSelectionChanged(int selections);
    }

    /**
     * List-mode row showing the cover, title, reading progress, the latest chapter or the author,
     * an update dot and a selection icon.
     */
    class BookItemViewHolder extends BookHolder {

        private Books.Book book;
        private SimpleDraweeView coverView;
        private ImageView selectedIcon;
        private ImageView recommendFlag;
        private TextView titleView, scheduleView;
        private TextView newChapterView;
        private CardView cardView;
        private TextView messageDot;

        public BookItemViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.iv_book_icon);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            recommendFlag = itemView.findViewById(R.id.mRecommendFlagView);
            titleView = itemView.findViewById(R.id.tv_book_title);
            scheduleView = itemView.findViewById(R.id.tv_book_schedule);
            messageDot = itemView.findViewById(R.id.message);
            cardView = itemView.findViewById(R.id.mCardContainer);
            newChapterView = itemView.findViewById(R.id.tv_book_newcharpter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        void bind(Books.Book item) {

            if (item == null) {
                return;
            }

            book = item;

            if (book instanceof Books.ShuJiaRecommendBook) {
                recommendFlag.setVisibility(View.VISIBLE);
            } else {
                recommendFlag.setVisibility(View.GONE);
            }

            // The placeholder row shows the add-book image with blank texts and no selection icon,
            // even in edit mode.
            if (book instanceof AddBookItem) {
                coverView.setImageResource(R.drawable.add_book_flag);
                titleView.setText("");
                scheduleView.setText("");
                messageDot.setVisibility(View.GONE);
                newChapterView.setText("");
                clearSelectIcon();
            } else {

                ImgLoader.INSTANCE.loadBookCover(coverView, book.cover);
                titleView.setText(book.book_name);

                int[] arr = SettingManager.getInstance().getReadProgress(book.book_id);

                // Builds a two-decimal percent with integer math. For arr[0]=37 and
                // last_index=120, 370000/120 gives 3083, shown as 30.83. A last_index of 0 gives 0
                // and avoids dividing by zero.
                int i2 = book.last_index == 0 ? 0 : arr[0] * 10000 / book.last_index;
                float readPercent = (float) i2 / 100;


                // When arr[2] is 0, the row shows "未读". Otherwise the percent appears only when
                // last_index is over 10; at 10 or less, only the chapter is shown.
                if (arr[2] == 0) {
                    scheduleView.setText("未读");
                } else {
                    if (book.last_index > 10) {
                        scheduleView.setText("正在读:第" + arr[0] + "章" + "  已读" + readPercent + "%");
                    } else {
                        scheduleView.setText("正在读" + ":第" + arr[0] + "章");
                    }
                }


                // Status 1 shows the author. Any other status shows the latest chapter name when
                // one is present, and the author otherwise.
                if (book.status == 1) {
                    newChapterView.setText(book.author);
                } else {
                    if (book.last_name != null) {
                        newChapterView.setText("最新：" + book.last_name);
                    } else {
                        newChapterView.setText(book.author);
                    }
                }

                // The dot is hidden first so a recycled row does not keep an old dot. It shows
                // only when has_new is nonzero and status is not 1.
                int s = book.has_new;
                messageDot.setVisibility(View.GONE);
                if (s != 0) {
                    if (book.status != 1) {
                        messageDot.setVisibility(View.VISIBLE);
                    }
                }

                // Outside edit mode, cards get 6dp of elevation and no icon. In edit mode they lie
                // flat and show a selected or unselected icon according to selectedBooks.
                if(!editMode){
                    cardView.setCardElevation(ScreenUtils.dp2px(6.0F));
                    clearSelectIcon();
                } else{
                    cardView.setCardElevation(0);
                    if(selectedBooks.contains(book)){
                        showSelected();
                    } else {
                        showUnselected();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (book == null) {
                return;
            }

            // Clicks on the placeholder do nothing. In edit mode, a tap toggles the selection,
            // reports the new count and rebinds only this row; otherwise it opens the book from
            // this cover.
            if (!(book instanceof AddBookItem)) {
                if (editMode) {
                    if (selectedBooks.contains(book)) {
                        selectedBooks.remove(book);
                    } else {
                        selectedBooks.add(book);
                    }

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedBooks.size());
                    }

                    notifyItemChanged(getAdapterPosition());
                } else {
                    openBook(book, coverView);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (book == null) {
                return false;
            }

            if ((book instanceof AddBookItem)) {
                return false;
            }

            // A long-press starts edit mode with this book selected and rebinds all rows so every
            // card switches to edit styling; returning true consumes the press. While already in
            // edit mode, the press is not consumed.
            if (!editMode) {
                editMode = true;
                selectedBooks.add(book);
                notifyDataSetChanged();

                if (selectionListener != null) {
                    selectionListener.onEditStarted();
                    selectionListener.onSelectionChanged(selectedBooks.size());
                }

                return true;
            } else {
                return false;
            }

        }


        void showSelected() {
            selectedIcon.setImageResource(R.drawable.ic_selected);
        }

        void showUnselected() {
            selectedIcon.setImageResource(R.drawable.ic_unselected);
        }

        void clearSelectIcon() {
            selectedIcon.setImageBitmap(null);
        }
    }


    /**
     * Registered by TopViewHolder.bind and replaced on every header bind.
     */
    private ProgressListener progressListener = null;

    void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Header row showing reading minutes in the ticket typeface, the wave progress and the sign-in
     * button. Only the sign button listens for clicks.
     */
    class TopViewHolder extends BookHolder {

        private ConstraintLayout readTimeLayout;
        public TextView readTimeView, signButton;
        private WaveView waveView;

        public TopViewHolder(View itemView) {
            super(itemView);
            readTimeLayout = itemView.findViewById(R.id.conReadTime);
            readTimeView = itemView.findViewById(R.id.tv_readtime);
            waveView = itemView.findViewById(R.id.mWaveView);
            readTimeView.setTypeface(typeface);
            // Starts the wave at any progress stored before this holder existed.
            waveView.toggleAnimation(progress);
            signButton = itemView.findViewById(R.id.tv_signstate);
            signButton.setOnClickListener(this);
        }

        @Override
        void bind(Books.Book novel) {

            // Each bind registers a fresh listener, which points later setProgress calls at this
            // holder's wave.
            setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    waveView.toggleAnimation(progress);
                }
            });

            //绑定签到状态
            setSignedToday(signedToday);

            // Reapplies values that network callbacks may have cached before this header was
            // created. Empty text leaves the layout's default in place.
            if (!TextUtils.isEmpty(readTimeText)) {
                readTimeView.setText(readTimeText);
            }
        }

        @Override
        public void onClick(View v) {

            // The button text decides the action: the unsigned label contains 签到 and triggers
            // sign-in, while the signed label opens the calendar page. Logged-out users are sent
            // to login.
            if (UserManager.INSTANCE.isLogin()) {
                String sign = signButton.getText().toString();
                if (sign.contains("签到")) {
                    signIn();
                } else {
                    CalendarSignActivity.Companion.start((Activity) context);
                }
            } else {
                LoginActivity.S.invoke((Activity) context);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    private Typeface typeface;

    //当天是否签到
    private boolean signedToday = false;

    /**
     * 设置是否已经签到
     *
     * @param isSign
     */
    public void setSignedToday(boolean isSign) {
        // Stored so that a later bind can reapply it; the label changes immediately only if the
        // header exists. The unsigned label embeds XsApp.pageSize, and its 签到 text is what the
        // header's onClick tests.
        this.signedToday = isSign;

        if (topHolder != null) {
            if (signedToday) {
                topHolder.signButton.setText("明日奖励 >>");
            } else {
                topHolder.signButton.setText(String.format("签到+%s书券", XsApp.pageSize));
            }
        }
    }

    //阅读时间
    private String readTimeText = "";

    //请求阅读时长
    public void requestReadTime() {
        if (UserManager.INSTANCE.isLogin()) {
            // Sends 0 and reads the total from the response. getTimelen()/60 is what gets shown,
            // so 4530 becomes 75.
            BookApi.getInstance().saveReadTimeLen(0).subscribe(new EmptySubscriber<ReadtimelenResp>() {
                @Override
                public void onSuccess(ReadtimelenResp readtimelenResp) {
                    super.onSuccess(readtimelenResp);

                    readTimeText = String.valueOf(readtimelenResp.getRows().getTimelen() / 60);
                    if (topHolder != null) {
                        topHolder.readTimeView.setText(readTimeText);
                    }

                    // At 600 or more after dividing by 60 (a timelen of at least 36000), a
                    // ticket-state event is posted. It is false when the saved weekly task state
                    // matches the current Monday-start week of the year and its state is true; it
                    // is true otherwise.
                    if (readtimelenResp.getRows().getTimelen() / 60 >= 600) {

                        Calendar cal = Calendar.getInstance();
                        //一周第一天为星期一
                        cal.setFirstDayOfWeek(Calendar.MONDAY);
                        //获取当前为一年中的第几周
                        int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

                        WeektaskState weeklyPrize = AppPrefs.getWeekTaskState();
                        if (weeklyPrize.getWeekdate() == weekOfYear && weeklyPrize.getState()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new GetTicketStateEvent(false));
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new GetTicketStateEvent(true));
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires context to be a BaseActivity. The loading indicator shown here is dismissed in
     * onFinish.
     */
    private void signIn() {
        BaseActivity activity = (BaseActivity) context;
        activity.showLoading();
        BookApi.getInstance().saveSign().subscribe(new EmptySubscriber<DailySignResp>() {
            @Override
            public void onFinish(boolean success, DailySignResp resp, Throwable error) {
                super.onFinish(success, resp, error);
                activity.dismissLoading();
            }

            @Override
            public void onSuccess(DailySignResp book) {
                super.onSuccess(book);
                // Code 200 marks today as signed, notifies AddressSelection and posts a true
                // ticket-state event. Code 210 shows the server message and marks today as signed
                // without the event. Other codes show the message, or "签到失败" when it is empty.
                if (book.code == 200) {
                    //签到成功
                    setSignedToday(true);
                    AddressSelection.INSTANCE.onSignedToday();

                    org.greenrobot.eventbus.EventBus.getDefault().post(new GetTicketStateEvent(true));
                } else if (book.code == 210) {
                    ToastUtils.show(book.msg);
                    setSignedToday(true);
                } else if (TextUtils.isEmpty(book.msg)) {
                    ToastUtils.show("签到失败");
                } else {
                    ToastUtils.show(book.msg);
                }
            }

            @Override
            public void onFailure(String reason) {
                super.onFailure(reason);
                ToastUtils.show("签到失败");
            }
        });
    }

    /**
     * Grid-mode cell with the same selection and click rules as the list row. It shows only the
     * percent, and an update badge in place of the latest chapter text.
     */
    class GridBookHolder extends BookHolder {
        private Books.Book book;
        private SimpleDraweeView coverView;
        private ImageView selectedIcon;
        private ImageView recommendFlag;
        private TextView titleView, scheduleView;
        private TextView hasUpView;
        private CardView cardView;
        private TextView messageDot;

        public GridBookHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.iv_book_icon);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            recommendFlag = itemView.findViewById(R.id.mRecommendFlagView);
            titleView = itemView.findViewById(R.id.tv_book_title);
            scheduleView = itemView.findViewById(R.id.tv_book_schedule);
            messageDot = itemView.findViewById(R.id.message);
            cardView = itemView.findViewById(R.id.mCardContainer);
            hasUpView = itemView.findViewById(R.id.tv_hasup);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        void bind(Books.Book item) {

            if (item == null) {
                return;
            }

            book = item;

            if (book instanceof Books.ShuJiaRecommendBook) {
                recommendFlag.setVisibility(View.VISIBLE);
            } else {
                recommendFlag.setVisibility(View.GONE);
            }

            if (book instanceof AddBookItem) {
                coverView.setImageResource(R.drawable.add_book_flag);
                titleView.setText("");
                scheduleView.setText("");
                messageDot.setVisibility(View.GONE);
                hasUpView.setVisibility(View.GONE);
                clearSelectIcon();
            } else {

                ImgLoader.INSTANCE.loadBookCover(coverView, book.cover);
                titleView.setText(book.book_name);

                int[] arr = SettingManager.getInstance().getReadProgress(book.book_id);

                // Same percent arithmetic as the list row; when last_index is 10 or less, the
                // schedule text is left blank instead of naming the chapter.
                int i2 = book.last_index == 0 ? 0 : arr[0] * 10000 / book.last_index;
                float readPercent = (float) i2 / 100;

                if (arr[2] == 0) {
                    scheduleView.setText("未读");
                } else {
                    if (book.last_index > 10) {
                        scheduleView.setText("已读" + readPercent + "%");
                    } else {
                        scheduleView.setText("");
                    }
                }

                // The badge and the dot show together only when has_new is nonzero and status is
                // not 1.
                if (book.has_new == 0) {
                    hasUpView.setVisibility(View.GONE);
                    messageDot.setVisibility(View.GONE);
                } else {
                    if (book.status != 1) {
                        hasUpView.setVisibility(View.VISIBLE);
                        messageDot.setVisibility(View.VISIBLE);
                    } else {
                        hasUpView.setVisibility(View.GONE);
                        messageDot.setVisibility(View.GONE);
                    }
                }

                if(!editMode){
                    cardView.setCardElevation(ScreenUtils.dp2px(6.0F));
                    clearSelectIcon();
                } else{
                    cardView.setCardElevation(0);
                    if(selectedBooks.contains(book)){
                        showSelected();
                    } else {
                        showUnselected();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (book == null) {
                return;
            }

            if (!(book instanceof AddBookItem)) {
                if (editMode) {
                    if (selectedBooks.contains(book)) {
                        selectedBooks.remove(book);
                    } else {
                        selectedBooks.add(book);
                    }

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedBooks.size());
                    }

                    notifyItemChanged(getAdapterPosition());
                } else {
                    openBook(book, coverView);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (book == null) {
                return false;
            }

            if ((book instanceof AddBookItem)) {
                return false;
            }

            if (!editMode) {
                editMode = true;
                selectedBooks.add(book);
                notifyDataSetChanged();

                if (selectionListener != null) {
                    selectionListener.onEditStarted();
                    selectionListener.onSelectionChanged(selectedBooks.size());
                }

                return true;
            } else {
                return false;
            }

        }


        void showSelected() {
            selectedIcon.setImageResource(R.drawable.ic_selected);
        }

        void showUnselected() {
            selectedIcon.setImageResource(R.drawable.ic_unselected);
        }

        void clearSelectIcon() {
            selectedIcon.setImageBitmap(null);
        }
    }

    /**
     * Marker type for the trailing add-book placeholder; holders and click handlers test for it
     * with instanceof.
     */
    class AddBookItem extends Books.Book {
    }

}
