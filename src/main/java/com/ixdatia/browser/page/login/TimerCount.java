/*
 * Counts down on a button: each tick makes it unclickable and shows the whole seconds left in
 * grey, and the finish restores the button's clickability and the "获取验证码" label in orange.
 */
package com.ixdatia.browser.page.login;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时
 */
public class TimerCount extends CountDownTimer {

    /**
     * Target of every tick and finish callback; only the three-argument constructor sets it.
     */
    private Button button;

    /**
     * CountDownTimer
     *
     * @param millisInFuture    总时长，例如60秒传60×1000
     * @param countDownInterval 定时时长例如1秒传1000
     */
    public TimerCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    public TimerCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText("获取验证码");
        button.setTextColor(Color.parseColor("#FE8D4F"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division drops the fraction, so 59400 ms left shows as 59s.
        button.setText("重新发送" + millisUntilFinished / 1000 + "s");
        button.setTextColor(Color.parseColor("#888887"));
    }
}
