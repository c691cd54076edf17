/*
 * Checks the alert list against the sample server data, or against MockWebServer replies built
 * from the request form where paging and failures must be scripted. The adapter counts one more
 * item than the alerts loaded: ten alerts on page 1 give 11, and two more on page 2 give 13.
 * rows() keeps only the AlertItem children. Some tests reach past the screen: they post to the
 * server as another device, fire SwipeRefreshLayout's listener through reflection, or call
 * AlertListAdapter directly. The last test covers the double back press that exits.
 */
package com.synolor.keyalert

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.synolor.keyalert.adapter.AlertListAdapter
import com.synolor.keyalert.model.Alert
import com.synolor.keyalert.widget.AlertItem
import com.synolor.keyalert.widget.FooterAlertList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The alert list, and back and exit on it. */
class ListTest : AppTest() {

    /**
     * A getter, so each use finds the view in the activity current at that moment.
     */
    private val list get() = view<RecyclerView>(R.id.recyclerView)

    /**
     * Only laid-out children are counted, not every adapter item.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<AlertItem>()

    /**
     * Scrolling to the last adapter item is what makes the list ask for its next page in these
     * tests.
     */
    private fun scrollToEnd() = list.scrollToPosition(list.adapter!!.itemCount - 1)

    @Test
    fun firstPageShowsRowsWithUnreadFlags() {
        launch()
        signIn()
        waitUntil("rows") { rows().size >= 3 }
        val third = rows()[2]
        assertEquals("磁碟空間不足", third.findViewById<TextView>(R.id.item_title).text.toString())
        assertEquals("2026-12-10 09:30:00", third.findViewById<TextView>(R.id.item_time).text.toString())
        // The third sample alert is already read, so its flag is gone, while the first is unread
        // and shows it.
        assertEquals(View.GONE, third.findViewById<ImageView>(R.id.item_flag).visibility)
        assertEquals(View.VISIBLE, rows()[0].findViewById<ImageView>(R.id.item_flag).visibility)
        assertFalse(visible(R.id.if_null))
    }

    @Test
    fun pullingDownReloadsTheList() {
        launch()
        signIn()
        fun firstFlag() = (list.findViewHolderForAdapterPosition(0)?.itemView as AlertItem?)
            ?.findViewById<ImageView>(R.id.item_flag)?.visibility
        waitUntil("rows") { firstFlag() == View.VISIBLE }
        // Marks alert 101 read on the server only, so just a reload can hide its flag on screen.
        post("api/alert-data", "action" to "u_alert", "uid" to "1", "msg_id" to "101")
        val swipe = view<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val time = SystemClock.uptimeMillis()
        // Drags from y 10 to 600 with no lift between moves, far enough to trigger a refresh, then
        // lifts.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 600f,
            MotionEvent.ACTION_UP to 600f).forEach { (action, y) ->
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        assertTrue(swipe.isRefreshing)
        // The spinner's animation calls the listener at its end; Robolectric draws no frames to end it.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload is done once the first flag is hidden and the spinner has stopped.
        waitUntil("the reloaded row") { firstFlag() == View.GONE && !swipe.isRefreshing }
    }

    @Test
    fun scrollingToTheEndLoadsPagesUntilAnEmptyOne() {
        launch()
        signIn()
        waitUntil("page 1") { list.adapter!!.itemCount == 11 }
        scrollToEnd()
        waitUntil("page 2") { list.adapter!!.itemCount == 13 }
        scrollToEnd()
        // The third page is empty, so the footer shows its last-page tip and the count stays at
        // 13.
        waitUntil("the last-page tip") { visible(R.id.footer_tips) && text(R.id.footer_tips) == "沒有更多數據了" }
        assertEquals(13, list.adapter!!.itemCount)
    }

    @Test
    fun failedNextPageLoadsAgainOnTheNextScroll() {
        // failures-- > 0 compares before decrementing: the first ap=2 request sees 1 and gets a
        // 500, and later ones see 0 and get rows 11 and 12.
        var failures = 1
        fun alerts(ids: IntRange) = ids.joinToString(",", "[", "]") { """{"id":"$it","title":"警報$it","uid":""}""" }
        // Any request without action=r_alert gets a version reply with rc 1; list requests get
        // page 1 or page 2 by their ap field.
        answerWith { _, form ->
            if (!form.contains("action=r_alert")) """{"rc":1,"android":{"version":"1.0.0"}}"""
            else if (form.contains("ap=2") && failures-- > 0) null
            else """{"rc":1,"data":${if (form.contains("ap=1")) alerts(1..10) else alerts(11..12)}}"""
        }
        // A saved userId lets launch load the list without the login screen.
        user.userId = "1"
        launch()
        waitUntil("page 1") { list.adapter!!.itemCount == 11 }
        scrollToEnd()
        // Up and down again, as a user would.
        waitUntil("page 2 after its failure") {
            // At the end, it jumps back to the top, so the next scroll to the end is a fresh
            // scroll that can ask for page 2 again.
            if (list.canScrollVertically(1)) scrollToEnd() else list.scrollToPosition(0)
            list.adapter!!.itemCount == 13
        }
    }

    @Test
    fun removingARowAndSettingAFooterKeepTheListInStep() {
        launch()
        signIn()
        waitUntil("page 1") { list.adapter!!.itemCount == 11 }
        (list.adapter as AlertListAdapter).removeOne(0)
        waitUntil("the removal") { rows().first().findViewById<TextView>(R.id.item_title).text.toString() == "資料庫連線數異常" }
        assertEquals(10, list.adapter!!.itemCount)

        // A separate adapter, filled with two alerts, checks child order in its own RecyclerView:
        // header at 0, the rows at 1 and 2, then the footer at 3.
        val adapter = AlertListAdapter().apply { setData(listOf("甲", "乙").map { Alert("", "", it, "", it, "", "", "") }) }
        val other = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.addContentView(other, ViewGroup.LayoutParams(-1, -1))
        adapter.setHeaderView(TextView(activity))
        waitUntil("the header and two rows") { other.childCount == 3 }
        val footer = FooterAlertList(activity)
        adapter.setFooterView(footer)
        // === checks that child 3 is the very footer object passed to setFooterView.
        waitUntil("the footer") { other.childCount == 4 && other.getChildAt(3) === footer }
        assertEquals(listOf("甲", "乙"), (1..2).map { (other.getChildAt(it) as AlertItem).findViewById<TextView>(R.id.item_title).text.toString() })
    }

    @Test
    fun noAlertsShowsTheEmptyView() {
        // An empty alerts array in the server data makes page 1 return no rows.
        useData { it.add("alerts", JsonArray()) }
        launch()
        signIn()
        waitUntil("the empty view") { visible(R.id.if_null) }
    }

    @Test
    fun failedLoadShowsRetryWhoseButtonReloads() {
        var failures = 2 // the start loads the list twice: at creation and on resume
        answerWith { _, form ->
            val listLoad = form.contains("action=r_alert")
            // The first two list loads get a 500, per the count above; the third load, from the
            // retry button, gets one alert.
            if (listLoad && failures-- > 0) null
            else if (listLoad) """{"rc":1,"data":[{"id":"9","title":"重試後的警報","uid":""}]}"""
            else """{"rc":1,"android":{"version":"1.0.0"}}"""
        }
        user.userId = "1"
        launch()
        waitUntil("the retry view") { visible(R.id.base_retry) }
        assertFalse(visible(R.id.recyclerView))
        view<View>(R.id.base_retry).performClick()
        waitUntil("the reloaded list") { rows().size == 1 }
        assertTrue(visible(R.id.recyclerView) && !visible(R.id.base_retry))
    }

    @Test
    fun secondBackWithinTimeExitsAndSignsOutUnrememberedUser() {
        user.userId = "1"
        launch()
        // The first press only toasts. The second, within the allowed time, finishes the activity
        // and signs out a user who was not remembered.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_one_more_press), toast())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(user.isUserLoggedIn)
    }
}
