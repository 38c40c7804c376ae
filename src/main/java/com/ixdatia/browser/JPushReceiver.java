/*
 * Receives push broadcasts from JPush, logs each intent with its extras, and handles it by action.
 * Received messages and notifications whose EXTRA JSON has type 2 mark the matching shelf book as
 * having news, save the shelf and notify AddressSelection. Custom messages are also stored raw in
 * AppPrefs and announced with a PushMsgEvent. Opened notifications are routed by their EXTRA type
 * to a book page, a main-screen tab or another screen, each started with FLAG_ACTIVITY_NEW_TASK.
 * Any exception in onReceive is swallowed.
 */
package com.ixdatia.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.BookResp;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.support.ChangeTabEvent;
import com.ixdatia.browser.bean.support.PushMsgEvent;
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.page.detail.BookIntroAct;
import com.ixdatia.browser.page.feedback.FeedbackListActivity;
import com.ixdatia.browser.page.main.MainActivity;
import com.ixdatia.browser.page.original.OriginalDetailActivity;
import com.ixdatia.browser.page.snatch.SnatchAct;
import com.ixdatia.browser.page.snatch.SnatchHistoryRecordActivity;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.AdLogger;
import com.ixdatia.browser.utils.ResponseChecker;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // An intent without extras gives a null bundle, so dumpExtras throws here and the
            // outer catch ends handling of that intent.
            AdLogger.e("[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

            // The constant is compared first, so a null action does not throw; it falls through to
            // the unhandled branch.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                AdLogger.e("[JPushReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                AdLogger.e("[JPushReceiver] 接收到推送下来的自定义消息: " + message);
                // Custom messages and shown notifications are both handled the same way. Either
                // one can flag a shelf book as updated. A custom message is also kept for the main
                // screen, which prompts its text ({"type":4,"desc":...}).
                markBookHasNew(bundle);
                // The raw EXTRA is stored even when nothing was marked. PushMsgEvent is posted
                // after storing, so subscribers that read the value get the new one.
                AppPrefs.setJpushMsg(bundle.getString("cn.jpush.android.EXTRA"));
                EventBus.getDefault().post(new PushMsgEvent());

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                AdLogger.e("[JPushReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                AdLogger.e("[JPushReceiver] 接收到推送下来的通知的ID: " + notificationId);
                markBookHasNew(bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                AdLogger.e("[JPushReceiver] 用户点击打开了通知");

                handleNotificationOpened(context, bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                AdLogger.e("[JPushReceiver] 用户收到到RICH PUSH CALLBACK: "
                        + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Gives false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                AdLogger.e("[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                AdLogger.e("[JPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception exx) {
        }
    }

    // 打印所有的 intent extra 数据
    private static String dumpExtras(Bundle bundle) {
        // Writes one line per key, reading the notification id and connection flag with their
        // typed getters. EXTRA is expanded into one line per JSON field, so {"type":2,"id":1203}
        // gives two lines, both tagged with the EXTRA key. An empty or unparsable EXTRA is only
        // logged and adds nothing.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    AdLogger.e("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    AdLogger.e("This message has no Extra data");
                    AdLogger.e("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * 将有更新的书籍标记出来
     *
     * @param bundle
     */
    private void markBookHasNew(Bundle bundle) {
        //extras会有这样的数据："{\"type\":2,\"id\":1203}" id例子为：1203
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // Only type 2 with an id counts as a book update; for example {"type":1,"id":1203} returns
        // without touching the shelf.
        if (TextUtils.isEmpty(extras)) return;

        try {
            JSONObject obj = new JSONObject(extras);
            if (!obj.has("type")) return;
            if (obj.optInt("type") != 2 || !obj.has("id")) return;

            //获取书籍id
            int id = obj.optInt("id");

            List<Books.Book> books = XsApp.getInstance().getBookList();
            //如果是空，先尝试给赋值
            if (books.size() == 0) {
                List<Books.Book> saves = AppPrefs.getShujiaBooks();
                if (saves != null && saves.size() > 0) {
                    XsApp.getInstance().setBookList(saves);
                    books = XsApp.getInstance().getBookList();
                }
            }

            for (int i = 0; i < books.size(); i++) {
                // Entries already flagged are passed over, so a repeat push for a flagged book
                // causes no save or notification. Only the first matching entry is changed.
                if (books.get(i).book_id == id &&
                        books.get(i).has_new != 1) {
                    books.get(i).has_new = 1;
                    // Saves the whole in-memory list before notifying, so anything reacting to the
                    // notification reads the flagged state.
                    AppPrefs.saveShujiaBooks(XsApp.getInstance().getBookList());
                    AddressSelection.notifyBooksChanged();
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.d("Unexpected: extras is not a valid json", e);
        }
    }

    /**
     * 处理通知栏点击打开事件
     *
     * @param context
     * @param bundle
     */
    private void handleNotificationOpened(Context context, Bundle bundle) {
        // {"type":1,"id":1203,"sourceId":10098,"sourceStatus":1}

        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // Types 1 to 6 each open a screen; any other type, a missing type or invalid JSON opens
        // nothing.
        if (TextUtils.isEmpty(extras)) return;

        try {
            JSONObject obj = new JSONObject(extras);
            if (!obj.has("type")) return;

            switch (obj.optInt("type")) {
                case 1:
                    // Type 1 needs both ids. Tracing
                    // {"type":1,"id":1203,"sourceId":10098,"sourceStatus":1}: it opens
                    // OriginalDetailActivity with book_id 1203 and source_id 10098. A missing
                    // sourceStatus or any value other than 1 goes through openBookIntro instead.
                    if (!obj.has("id") || !obj.has("sourceId")) return;

                    int id = obj.optInt("id");
                    int sourceId = obj.optInt("sourceId");

                    if (obj.has("sourceStatus")) {
                        int sourceStatus = obj.optInt("sourceStatus");
                        if (sourceStatus == 1) {
                            // 启动源的阅读
                            Intent intent = new Intent(context, OriginalDetailActivity.class);
                            intent.putExtra("book_id", id);
                            intent.putExtra("source_id", sourceId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            // 启动简介界面
                            openBookIntro(context, id, sourceId);
                        }
                    } else {
                        // 启动简介界面
                        openBookIntro(context, id, sourceId);
                    }

                    break;
                case 2:
                    openMainActivity(context);
                    // The tab event is posted right after the start request, so it reaches only
                    // subscribers registered at that moment. Type 2 selects tab 2 and type 6
                    // selects tab 3.
                    EventBus.getDefault().post(new ChangeTabEvent(2));
                    break;
                case 3:
                    // 抢章节
                    SnatchAct.Companion.invoke(newTask(context));
                    break;
                case 4:
                    //  抢章节记录
                    SnatchHistoryRecordActivity.Factory.invoke(newTask(context));
                    break;
                case 5:
                    // 反馈
                    FeedbackListActivity.Factory.invoke(newTask(context), 0, 0);
                    break;
                case 6:
                    openMainActivity(context);
                    EventBus.getDefault().post(new ChangeTabEvent(3));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.d("Unexpected: extras is not a valid json", e);
        }
    }

    /**
     * 启动简介界面
     *
     * @param context
     * @param id
     * @param sourceId
     */
    private void openBookIntro(Context context, int id, int sourceId) {
        // Fetches the book detail first and starts BookIntroAct only when the response code counts
        // as success, passing the result as the "BOOK" extra. Any other response opens nothing.
        // The tracking value is the book name and book_id joined by "  :  ".
        BookApi.getSearchInstance().getBookDetail(sourceId, id)
                .subscribe(new EmptySubscriber<BookResp>() {
                    @Override
                    public void onSuccess(BookResp bookResp) {
                        super.onSuccess(bookResp);
                        if (ResponseChecker.INSTANCE.isSuccess(bookResp.code)) {
                            Intent intent = new Intent(context, BookIntroAct.class);
                            intent.putExtra("BOOK", bookResp.getResult());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_PUSH_OPEN_BOOK, "" + bookResp.getResult().name + "  :  " + bookResp.getResult().book_id);
                        }
                    }
                });
    }

    // The screens' own launchers start their intents on the given context: from a receiver they
    // need the new-task flag too.
    private static Context newTask(Context context) {
        // Only startActivity(Intent) is overridden to add FLAG_ACTIVITY_NEW_TASK; every other call
        // goes straight to the wrapped context.
        return new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    // 打开自定义的Activity
    private void openMainActivity(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        // setFlags replaces any existing flags, leaving only NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
