/*
 * Tracks reading time for each calendar day in app preferences and reports reading lengths to the
 * server. saveReadTime sends the elapsed seconds to the server, then adds the milliseconds to a
 * LocalReadTime record keyed by a formatted date string. It starts a fresh record when the stored
 * date is not today. getReadTime reads that record back as whole minutes. WeekReadTimeSubscriber
 * replaces the record with the server's minute count, dated today. All three places build the date
 * with the same pattern, so the stored record matches today.
 */
package com.ixdatia.browser.manager

import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.LocalReadTime
import com.ixdatia.browser.bean.ReadtimelenResp
import com.ixdatia.browser.bean.WeekReadtimelenResp
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.ResponseChecker
import java.text.SimpleDateFormat
import java.util.Date

object TaskManager {

    fun getReadTime(): Long {
        val localTime = AppPrefs.getReadTime()
        val currentDate = System.currentTimeMillis()
        val date = SimpleDateFormat("yyyy年-MM月dd日").format(Date(currentDate))
        // Integer division truncates, so 150_000 ms gives 2. A missing record or one from an
        // earlier day gives 0.
        return if (localTime == null || localTime.date != date) 0
        else localTime.readtime / 60_000
    }

    /**
     * Returns 0 at once. The server result arrives later and only updates preferences through
     * WeekReadTimeSubscriber.
     */
    fun getWeekReadTime(): Int {


        BookApi.getInstance().getWeekReadTime()
            .subscribe(WeekReadTimeSubscriber())
        return 0
    }

    fun saveReadTime(time: Long) {
        // time is in milliseconds, so 90_500 becomes 90 seconds.
        saveTimelen((time / 1000).toInt())
        var localTime = AppPrefs.getReadTime()
        val currentDate = System.currentTimeMillis()
        val date = SimpleDateFormat("yyyy年-MM月dd日").format(Date(currentDate))
        // The first save of a day starts the record with this call's time and skips the threshold
        // check.
        if (localTime == null || localTime.date != date) {
            localTime = LocalReadTime()
            localTime.date = date
            localTime.readtime = time
            AppPrefs.saveReadTime(localTime)
        } else {
            if (localTime.date == date)
                localTime.readtime += time
            when {
                // 15 minutes is 900_000 ms. Once past it, every later save that day runs this
                // while the user is logged in.
                localTime.readtime > 15 * 60_000 && UserManager.isLogin() -> {
                    saveTask(9)
                }
            }
            AppPrefs.saveReadTime(localTime)
        }
    }

    fun saveTask(type: Int) {
    }

    fun saveTimelen(timelen: Int) {
        BookApi.getInstance().saveReadTimeLen(timelen)
            .subscribe(SaveTimelenSubscriber())
    }

    fun initTip() {
    }

    private class SaveTimelenSubscriber : SimpleEasySubscriber<ReadtimelenResp>()

    class WeekReadTimeSubscriber : SimpleEasySubscriber<WeekReadtimelenResp>() {
        override fun onSuccess(resp: WeekReadtimelenResp?) {
            super.onSuccess(resp)
            if (ResponseChecker.isSuccess(resp?.code)) {
                // A null result leaves preferences unchanged.
                val result = resp?.result ?: return
                val currentDate = System.currentTimeMillis()
                val date = SimpleDateFormat("yyyy年-MM月dd日").format(Date(currentDate))
                val localTime = LocalReadTime()
                localTime.date = date
                // For example, read_time 20 is stored as 1_200_000 ms, which getReadTime returns
                // as 20.
                localTime.readtime = result.read_time.toLong() * 60_000
                AppPrefs.saveReadTime(localTime)
            }
        }
    }
}
