/*
 * Drives a PaperReadView over two chapters written to CacheManager. Every ReadViewListener call is
 * recorded by a dynamic proxy as a string in calls. Taps are synthetic down/up pairs at
 * mid-height, and after each tap the main looper is idled by hand until the expected call string
 * appears. The chapters must be saved and the view laid out before loadChapter runs, because taps
 * are placed by the view's width and height.
 */
package com.ixdatia.browser.page.read.view.readview

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.manager.CacheManager
import com.ixdatia.browser.page.read.view.ReadViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * A local book's chapters are laid out by PageLoader and shown by a read view; taps turn pages
 * across the chapter border up to the book's end, and the centre tap asks for the menu.
 */
@RunWith(RobolectricTestRunner::class)
class ReadViewPagingTest {

    /**
     * Each entry is the method name, followed by its arguments in parentheses when it has any,
     * e.g. "onLoadStatus(3)" or a bare "onPageTurn".
     */
    private val calls = mutableListOf<String>()

    @Test
    fun tapsTurnPagesAcrossChaptersToTheEnd() {
        // The same id keys the saved chapter files and the view, so the view can find the text
        // that the test writes.
        val bookId = -5
        // The two entries have indexes 1 and 2 and names 第1章 and 第2章. Each index is also the file
        // key in the next lines.
        val catalog = (1..2).map { i -> BookCatalogs.BookCatalog().apply { name = "第${i}章"; index = i } }
        // Sixty numbered paragraphs joined by newlines give each chapter several pages. Both
        // chapters get the same text.
        val text = (1..60).joinToString("\n") { "这是第${it}段，一段足够长的文字，好让一章排成好几页。" }
        catalog.forEach { CacheManager.getInstance().saveChapterFile(bookId, it.index, text) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The proxy answers every listener method with null after logging it, so the test sees
        // calls without implementing the interface.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ReadViewListener::class.java)) { _, m, args ->
            calls.add(m.name + (args?.joinToString(",", "(", ")") ?: ""))
            null
        } as ReadViewListener
        val view = PaperReadView(activity, 0, 0, bookId, catalog, listener)
        activity.setContentView(view)
        // Idling runs the layout pass, so width and height are non-zero before any tap position is
        // computed.
        shadowOf(Looper.getMainLooper()).idle()

        // Reading starts at chapter 1, position 0. getReadPos holds the chapter in slot 0 and the
        // position in slot 1.
        view.loadChapter(1, intArrayOf(0, 0))
        waitFor("onLoadingFinish")
        assertEquals(listOf(1, 0), view.getReadPos().take(2))

        // A tap at 90% of the width turns forward, so the position becomes non-zero while the
        // chapter stays 1.
        tap(view, view.width * 0.9f)
        waitFor("onPageTurn")
        assertEquals(1, view.getReadPos()[0])
        assertTrue(view.getReadPos()[1] > 0)

        // A centre tap gives onMenuAreaClick without a wait, so it is handled during dispatch.
        tap(view, view.width * 0.5f)
        assertTrue("onMenuAreaClick" in calls)

        // Each pass notes the turns so far, taps, and waits for one more turn or for
        // onLoadStatus(3). The loop therefore ends only at status 3, and any tap that neither
        // turns nor reaches it fails the wait.
        while ("onLoadStatus(3)" !in calls) {
            val turns = calls.count { it == "onPageTurn" }
            tap(view, view.width * 0.9f)
            waitFor("onLoadStatus(3)", turns + 1)
        }
        // Reaching the end means crossing the border, so chapter 2 must have been announced and be
        // current.
        assertTrue("onChapterChanged(2)" in calls)
        assertEquals(2, view.getReadPos()[0])
    }

    /**
     * Down and up come 50 ms apart at the same point and at half the height, so only x decides
     * which area is hit.
     */
    private fun tap(view: BaseReadView, x: Float) {
        val y = view.height * 0.5f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Runs the main looper until call happens (or the page has turned turns times). */
    private fun waitFor(call: String, turns: Int = Int.MAX_VALUE) {
        // A ten-second wall-clock deadline bounds the polling.
        val end = System.currentTimeMillis() + 10000
        while (call !in calls && calls.count { it == "onPageTurn" } < turns && System.currentTimeMillis() < end) {
            // Short sleeps pace the loop, and each idle runs whatever has been posted to the main
            // looper.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // On timeout the message lists every recorded call. Reaching the turn count counts as
        // success as well.
        assertTrue("waited for $call: $calls", call in calls || calls.count { it == "onPageTurn" } >= turns)
    }
}
