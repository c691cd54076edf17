/*
 * Reaches the detail page three ways: tapping a list row after sign-in, relaunching MainActivity
 * with a push extra whose JSON holds msg_id, and adding AlertDetailFragment directly with an empty
 * id. detail() returns the fragment now in R.id.frameLayout, or null, so every wait polls it until
 * the page appears or leaves. The expected title, date and HTML come from the sample server data.
 * Id 999 and a stopped server both end on the retry view, found by a recursive text search.
 */
package com.synolor.keyalert

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.synolor.keyalert.ui.activity.MainActivity
import com.synolor.keyalert.ui.fragment.AlertDetailFragment
import com.synolor.keyalert.util.Tool
import com.synolor.keyalert.widget.AlertItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Opening an alert, an alert by id, and back from the detail page. */
class DetailTest : AppTest() {

    /**
     * as? yields null when the frame holds the list or another page, which the waits use to tell
     * pages apart.
     */
    private fun detail() = activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as? AlertDetailFragment

    /**
     * Only valid once the detail page exists; the !! fails otherwise.
     */
    private fun webView() = detail()!!.requireView().findViewById<WebView>(R.id.alert_content)

    /**
     * Waits for more than one child before casting child 0, which must be an AlertItem row.
     */
    private fun firstRow(): AlertItem {
        val list = view<RecyclerView>(R.id.recyclerView)
        waitUntil("rows") { list.childCount > 1 }
        return list.getChildAt(0) as AlertItem
    }

    @Test
    fun tappingUnreadRowMarksItReadAndShowsDetail() {
        launch()
        signIn()
        firstRow().performClick()
        waitUntil("the detail page") { detail()?.view != null }
        assertTrue(visible(R.id.toolBarLeft))
        val page = detail()!!.requireView()
        assertEquals("伺服器CPU使用率過高", page.findViewById<TextView>(R.id.alert_title).text.toString())
        assertEquals("2026-12-12 09:30:00", page.findViewById<TextView>(R.id.alert_date).text.toString())
        // Compares against Tool.formatHTML of the sample body, so a change to that wrapper also
        // changes what this test expects.
        val html = shadowOf(webView()).lastLoadDataWithBaseURL.data
        assertEquals(Tool.formatHTML("<p>伺服器CPU使用率過高，請盡快處理。</p><p>詳情：<a href=\"https://status.example/alerts/101\">查看狀態頁</a></p>"), html)
        val list = view<RecyclerView>(R.id.recyclerView)
        // The row is looked up by adapter position on each poll, because the read flag hides only
        // after the list updates.
        waitUntil("the read mark") {
            (list.findViewHolderForAdapterPosition(0)?.itemView as AlertItem?)
                ?.findViewById<ImageView>(R.id.item_flag)?.visibility == View.GONE
        }
    }

    @Test
    fun onlyHttpLinksOpenABrowser() {
        launch()
        signIn()
        firstRow().performClick()
        waitUntil("the detail page") { detail()?.view != null }
        val client = shadowOf(webView()).webViewClient
        shadowOf(activity).clearNextStartedActivities()
        // A mailto link must start nothing; an https link must start ACTION_VIEW with the same
        // URL.
        client.shouldOverrideUrlLoading(webView(), "mailto:ops@status.example")
        assertNull(shadowOf(activity).nextStartedActivity)
        client.shouldOverrideUrlLoading(webView(), "https://status.example/alerts/101")
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://status.example/alerts/101", browser.dataString)
    }

    @Test
    fun toolbarAndSystemBackReturnToList() {
        launch()
        signIn()
        firstRow().performClick()
        waitUntil("the detail page") { detail() != null }
        view<ImageView>(R.id.toolBarLeft).performClick()
        waitUntil("the list") { detail() == null }
        assertFalse(visible(R.id.toolBarLeft))
        firstRow().performClick()
        waitUntil("the detail page") { detail() != null }
        // System back must also return to the list without finishing the activity.
        activity.onBackPressed()
        waitUntil("the list") { detail() == null }
        assertFalse(visible(R.id.toolBarLeft))
        assertFalse(activity.isFinishing)
    }

    /**
     * The push extra carries JSON with msg_id, the same shape PushMessageReceiver passes on from a
     * notification.
     */
    private fun launchWithAlertId(id: String) {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(JPushInterface.EXTRA_EXTRA, """{"msg_id":"$id"}""")
        launch(intent)
    }

    @Test
    fun alertByIdIsLoadedAndShown() {
        launch()
        signIn()
        // Destroying the first activity makes launchWithAlertId start a fresh MainActivity while
        // the sign-in stays saved in User.
        controller.pause().stop().destroy()
        launchWithAlertId("105")
        waitUntil("the alert") { detail()?.view?.findViewById<TextView>(R.id.alert_title)?.text?.toString() == "備份作業失敗" }
        assertTrue(visible(R.id.toolBarLeft))
    }

    @Test
    fun failedLoadByIdShowsRetry() {
        // A saved userId lets launch skip the login screen. Stopping the server before launch
        // makes the load by id fail.
        user.userId = "1"
        server.stop()
        launchWithAlertId("105")
        waitUntil("the retry view") { detail()?.view?.let { hasShownText(it, "加載失敗") } == true }
    }

    @Test
    fun alertIdWithNoDataShowsRetry() {
        launch()
        signIn()
        controller.pause().stop().destroy()
        launchWithAlertId("999")
        waitUntil("the retry view") { detail()?.view?.let { hasShownText(it, "加載失敗") } == true }
    }

    @Test
    fun emptyIdGoesBack() {
        user.userId = "1"
        launch()
        // An empty id makes the fragment pop itself, so the stack falls back to 1 entry and the
        // frame no longer holds a detail page.
        activity.supportFragmentManager.beginTransaction().add(R.id.frameLayout, AlertDetailFragment.newInstance(""), "d")
            .addToBackStack("d").commit()
        waitUntil("the pop") { activity.supportFragmentManager.backStackEntryCount == 1 }
        assertNull(detail())
    }

    /**
     * Searches the view tree depth first and counts only TextViews that are shown and match the
     * text exactly.
     */
    private fun hasShownText(v: View, text: String): Boolean =
        (v is TextView && v.isShown && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { hasShownText(v.getChildAt(it), text) })
}
