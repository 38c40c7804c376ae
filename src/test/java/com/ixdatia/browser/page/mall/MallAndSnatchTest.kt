/*
 * Drives the mall, address book, exchange and snatch screens under Robolectric against a Backend
 * that each test logs into, and checks results both on screen and in the backend's own responses.
 * Each test acts on a screen, then polls with waitFor, whose block returns null until the UI or a
 * backend response shows the expected state, and only then asserts. A screen started by another
 * screen is built from startedActivity(), so the click must come before the build that picks up
 * its intent. Coin amounts start at 0 and are 20 after earnCoins.
 */
package com.ixdatia.browser.page.mall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.ixdatia.browser.Backend
import com.ixdatia.browser.Backend.Companion.confirm
import com.ixdatia.browser.Backend.Companion.startedActivity
import com.ixdatia.browser.Backend.Companion.waitFor
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.GoodsResp
import com.ixdatia.browser.bean.support.RefreshCoinEvent
import com.ixdatia.browser.page.address.EditAddressActivity
import com.ixdatia.browser.page.address.MyAddressActivity
import com.ixdatia.browser.page.exchange.ExchangeActivity
import com.ixdatia.browser.page.exchange.MyExchangeActivity
import com.ixdatia.browser.page.snatch.SnatchAct
import com.ixdatia.browser.page.snatch.SnatchInfoActivity
import com.ixdatia.browser.page.snatch.SnatchJoinRecordActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MallAndSnatchTest {
    /**
     * A new Backend for each test instance; tearDown stops it after every test.
     */
    private val backend = Backend()

    /** A phone account with the coins of today's sign-in and login reward (20). */
    @Before
    fun loginByPhone() {
        backend.login("13800000013")
    }

    /**
     * Runs after each test, so the next test starts with its own backend.
     */
    @After
    fun tearDown() = backend.stop()

    /**
     * Requests the sign-in and login-reward endpoints; in the mall test these take the balance
     * from 0 to 20.
     */
    private fun earnCoins() {
        backend.get("v13/sign/index")
        backend.get("user/login_reward")
    }

    /** The list's rows that hold the view [id] (not its empty view), once there are [count]. */
    private fun rows(list: RecyclerView, id: Int, count: Int = 1) =
        waitFor { (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(id) != null }.takeIf { it.size >= count } }

    @Test
    fun mallRefusesAnExchangeBeyondTheBalanceAndExchangesWithIt() {
        // setup() takes the activity through create, start and resume, so its first load has been
        // requested before the waits below.
        val mall = Robolectric.buildActivity(MallActivity::class.java).setup().get()
        // Clicks the exchange button of the first row that has one; rows waits until such a row
        // exists, so the empty view is never clicked.
        val exchange = { rows(mall.findViewById(R.id.mMallRcView), R.id.mExchange)[0].findViewById<View>(R.id.mExchange).performClick() }
        // The balance label ends in the amount after a full-width colon; waiting for 0 makes sure
        // the first load finished before the refused exchange.
        waitFor { mall.findViewById<TextView>(R.id.mCoinTv).text.toString().takeIf { it.endsWith("：0") } }
        exchange()
        // With 0 coins the exchange is refused on the device by a toast, with no confirm dialog.
        assertEquals("酷币不足", ShadowToast.getTextOfLatestToast())

        earnCoins()
        // The balance label reloads on this event; without it the label would still show 0.
        EventBus.getDefault().post(RefreshCoinEvent())
        waitFor { mall.findViewById<TextView>(R.id.mCoinTv).text.toString().takeIf { it.endsWith("：20") } }
        exchange()
        // confirm() answers the dialog that the second exchange opens.
        confirm()
        waitFor { backend.get("goods/user_exchange").takeIf { it.contains("50书券") } }
        // Worked numbers: 20 coins before and 10 after, so this good costs 10, and the
        // announcement records the same exchange.
        assertTrue(backend.get("user/user_space").contains("\"k_coin\":10"))
        assertTrue(backend.get("goods/announcement").contains("兑换了50书券"))
    }

    /**
     * Fills the editor's three fields and saves; the outcome is read from a toast or from the
     * backend.
     */
    private fun saveAddress(editor: EditAddressActivity, name: String, mobile: String, content: String) {
        editor.findViewById<EditText>(R.id.mNameEt).setText(name)
        editor.findViewById<EditText>(R.id.mMobileEt).setText(mobile)
        editor.findViewById<EditText>(R.id.mContentEt).setText(content)
        editor.findViewById<View>(R.id.mSaveBtn).performClick()
    }

    @Test
    fun addressesAreAddedEditedAndDeleted() {
        val book = Robolectric.buildActivity(MyAddressActivity::class.java).setup().get()
        // Each call builds a new editor from the intent started last, so an add never reuses an
        // editor that has already saved.
        val add = { EditAddressActivity(book); Robolectric.buildActivity(EditAddressActivity::class.java, startedActivity()).setup().get() }
        saveAddress(add(), "", "13800000013", "北京市")
        // An empty name is refused on the device, and the list endpoint confirms that nothing was
        // stored.
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast())
        assertEquals("{\"code\":10000,\"msg\":\"ok\",\"message\":\"ok\",\"result\":[]}", backend.get("address/lists"))

        saveAddress(add(), "陈远", "13800000013", "青云山下")
        saveAddress(add(), "沈姑娘", "13900000000", "长安西市")
        // Both saves are asynchronous; waiting for the second name guards the row check below.
        waitFor { backend.get("address/lists").takeIf { it.contains("沈姑娘") } }
        val list = book.findViewById<RecyclerView>(R.id.mRcView)
        // Rows keep the order in which addresses were added, so index 1 is the second address.
        assertEquals("沈姑娘", rows(list, R.id.mEditTv, 2)[1].findViewById<TextView>(R.id.mNameTv).text.toString())

        // The edit button starts an editor intent, which the next line builds.
        rows(list, R.id.mEditTv, 2)[1].findViewById<View>(R.id.mEditTv).performClick()
        val edit = Robolectric.buildActivity(EditAddressActivity::class.java, startedActivity()).setup().get()
        saveAddress(edit, "沈掌柜", "13900000000", "长安西市")
        waitFor { backend.get("address/lists").takeIf { it.contains("沈掌柜") } }
        // Opening the same row again gives an editor for the renamed address, and its delete
        // button removes it.
        rows(list, R.id.mEditTv, 2)[1].findViewById<View>(R.id.mEditTv).performClick()
        Robolectric.buildActivity(EditAddressActivity::class.java, startedActivity()).setup().get().findViewById<View>(R.id.mDeleteBtn).performClick()
        waitFor { backend.get("address/lists").takeIf { !it.contains("沈掌柜") } }
        // Only the edited address is gone; the first one stays.
        assertTrue(backend.get("address/lists").contains("陈远"))
    }

    @Test
    fun aGoodIsSentToTheChosenAddressAndShowsInMyExchanges() {
        earnCoins()
        // Two addresses go in through the backend directly; the exchange screen shows the first
        // one as its default.
        backend.get("address/adds?name=%E9%99%88%E8%BF%9C&mobile=13800000013&content=A")
        backend.get("address/adds?name=%E6%B2%88&mobile=13900000000&content=B")
        // The first good of group 2 is passed as the screen's goodsInfo extra.
        val goods = Gson().fromJson(backend.get("goods/glist?group_id=2"), GoodsResp::class.java).result[0]
        val exchange = Robolectric.buildActivity(ExchangeActivity::class.java, Intent().putExtra("goodsInfo", goods)).setup().get()
        waitFor { exchange.findViewById<TextView>(R.id.mNameTv).text.toString().takeIf { it == "陈远" } }

        // The address row opens the address book for picking; selecting row 1 fills the exchange
        // screen at once, with no wait.
        exchange.findViewById<View>(R.id.mAddressLayout).performClick()
        val book = Robolectric.buildActivity(MyAddressActivity::class.java, startedActivity()).setup().get()
        rows(book.findViewById(R.id.mRcView), R.id.selectRll, 2)[1].findViewById<View>(R.id.selectRll).performClick()
        assertEquals("沈", exchange.findViewById<TextView>(R.id.mNameTv).text.toString())

        exchange.findViewById<View>(R.id.mSureBtn).performClick()
        // The confirm dialog follows the sure button; after it the order appears in the user's
        // exchange list.
        confirm()
        waitFor { backend.get("goods/user_exchange").takeIf { it.contains("青云书签") } }
        val orders = Robolectric.buildActivity(MyExchangeActivity::class.java).setup().get()
        val row = rows(orders.findViewById(R.id.mRecyclerView), R.id.mExpressTv)[0]
        // The order row shows a carrier name followed by an SF tracking number.
        assertTrue(row.findViewById<TextView>(R.id.mExpressTv).text.toString().startsWith("顺丰速运: SF"))
        // Tapping the row's mExchange view copies the tracking number, which is then read back
        // from the clipboard.
        row.findViewById<View>(R.id.mExchange).performClick()
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertTrue(clip!!.getItemAt(0).text.matches(Regex("SF\\d+")))
    }

    @Test
    fun aRoundIsJoinedRefusedPastWhatRemainsAndDrawnWhenFull() {
        // Coins are earned before the hub opens, so the joins below can be paid.
        earnCoins()
        val hub = Robolectric.buildActivity(SnatchAct::class.java).setup().get()
        val rounds = hub.findViewById<RecyclerView>(R.id.recyclerView)
        rows(rounds, R.id.tvGoodsName)[0].performClick()
        val info = Robolectric.buildActivity(SnatchInfoActivity::class.java, startedActivity()).setup().get()
        // The round has 5 parts left before the test joins.
        waitFor { info.findViewById<TextView>(R.id.mGoodsSurplus).text.toString().takeIf { it == "剩余：5份" } }
        val tap = { id: Int, times: Int -> repeat(times) { info.findViewById<View>(id).performClick() } }
        // One tap on ten and nine taps on plus would ask for 19 parts; the count stays at the 5
        // that remain.
        tap(R.id.mNumTenTv, 1)
        tap(R.id.mAddTv, 9)
        assertEquals("5", info.findViewById<TextView>(R.id.mNumTv).text.toString())

        // 5 minus 2 gives 3 parts, which the join takes, leaving 2.
        tap(R.id.mMinusTv, 2)
        tap(R.id.mJoinLayout, 1)
        confirm()
        waitFor { info.findViewById<TextView>(R.id.mGoodsSurplus).text.toString().takeIf { it == "剩余：2份" } }
        // The count is still 3, more than the 2 left, so this join is refused with a toast.
        tap(R.id.mJoinLayout, 1)
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("参与份数不正确") } }

        // At 2 parts the last join fills the round, which then shows status 3 in the finished
        // list.
        tap(R.id.mMinusTv, 1)
        tap(R.id.mJoinLayout, 1)
        confirm()
        waitFor { backend.get("snatch/finish_list").takeIf { it.contains("\"status\":3") } }
        // 20 coins minus 5 parts in all leaves 15.
        assertTrue(backend.get("user/user_space").contains("\"k_coin\":15"))
        val records = Robolectric.buildActivity(SnatchJoinRecordActivity::class.java).setup().get()
        // The join record list is only checked for having rows; the user's status 3 is read from
        // the backend.
        waitFor { (records.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0).takeIf { it > 0 } }
        assertTrue(backend.get("snatch/partake_list?page_index=1").contains("\"u_tatus\":3"))
    }
}
