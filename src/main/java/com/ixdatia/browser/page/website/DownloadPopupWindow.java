/*
 * Shows a bottom popup offering a download for a URL, with the file's name and size. The
 * constructor starts a thread that opens the URL, reads the content length, and sends it with the
 * name taken after the last slash to a Handler, which writes both into the text views.
 * showPopupWindow toggles the popup and dims the host Activity window, and dismiss restores full
 * opacity.
 */
package com.ixdatia.browser.page.website;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdatia.browser.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPopupWindow extends PopupWindow {
    private final TextView tv_lijixiazai;
    private Activity context;
    private String url;
    public TextView tv_file_length;
    public TextView tv_filename;
    private Handler handler;
    /**
     * Called by the download button without a null check, so it must be set before that button can
     * be tapped.
     */
    private OnDownLodeButtonClickListner clickListner;

    public void setOnDownLodeButtonClickListner(OnDownLodeButtonClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public DownloadPopupWindow(final Activity context, String url) {
        this.context = context;
        this.url = url;
        // The Handler must exist before getFileLength starts, because the thread sends to it.
        // Created without a Looper, it binds to the constructing thread, so when that is the UI
        // thread its messages run only after this constructor has assigned the text views.
        this.handler = new DownLodeHandler();
        getFileLength(url);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.layout_download_popupwindow, null);
        tv_file_length = (TextView) mMenuView.findViewById(R.id.tv_file_length);
        tv_lijixiazai = (TextView) mMenuView.findViewById(R.id.tv_lijixiazai);
        tv_filename = (TextView) mMenuView.findViewById(R.id.tv_filename);
        this.setContentView(mMenuView);
        tv_lijixiazai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListner.onDownLodeButtonClick();
                DownloadPopupWindow.this.dismiss();
            }
        });
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popwin_anim_style);
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;
        final int height1 = metric.heightPixels;
        this.setFocusable(true);

        // Touching above the popup's area dismisses it
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The popup sits at the bottom of the screen, so screen height minus the content
                // height is the popup's top edge. For example, a 1920 px screen and a 600 px view
                // give 1320, and a release at raw y 1000 dismisses the popup.
                int height2 = height1 - v.getHeight();
                int y = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height2) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void getFileLength(final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    java.net.URL mUrl = new URL(url);
                    conn = (HttpURLConnection) mUrl.openConnection();
                    // Requesting an uncompressed body keeps the content length equal to the file's
                    // byte count; getContentLength still returns -1 when no length is sent or it
                    // exceeds an int.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();
                    String fileName = url.substring(url.lastIndexOf("/") + 1);

                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = fileName;
                    message.arg1 = length;
                    handler.sendMessage(message);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Failures send the same message shape with length -1, so the popup still
                    // shows a name and the unknown-size text.
                    handler.sendMessage(Message.obtain(handler, 0, -1, 0, url.substring(url.lastIndexOf("/") + 1)));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendMessage(Message.obtain(handler, 0, -1, 0, url.substring(url.lastIndexOf("/") + 1)));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    public void showPopupWindow(View parent) {
        // Calling this while the popup is showing closes it instead; the 0.9 alpha dims the whole
        // Activity window behind the popup.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = 0.9f;
            context.getWindow().setAttributes(lp);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal path in this class goes through here, so the Activity's opacity is
        // restored to 1 each time.
        super.dismiss();
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }

    public interface OnDownLodeButtonClickListner {
        void onDownLodeButtonClick();
    }

    /**
     * byte(字节)根据长度转成kb(千字节)和mb(兆字节)
     */
    public static String bytes2kb(long bytes) {
        // Divides by 1,048,576 to two decimals, rounding away from zero, and uses MB only above 1.
        // So 1,048,577 bytes gives 1.01MB, exactly 1,048,576 gives 1024.0KB, and 500 bytes gives
        // 0.49KB.
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + "KB");
    }

    private class DownLodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    int length = msg.arg1;
                    String lastLength;
                    // -1 comes either from getContentLength or from a failed request.
                    if (length == -1) {
                        lastLength = "未知大小";
                    } else {
                        lastLength = "大小:" + bytes2kb(length);
                    }
                    tv_file_length.setText(lastLength);
                    String fileName = (String) msg.obj;
                    // An empty name leaves the layout's existing text in place.
                    if (!TextUtils.isEmpty(fileName)) {
                        tv_filename.setText("文件名:" + fileName);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
