/*
 * Drives the app with push-service broadcasts and checks each outcome. A registration id is stored
 * and sent to the server, and a refused submit is retried on a one-minute timer. A "logout"
 * message forces a sign-out that outlasts a restart, a received notification refreshes the alert
 * list, and an opened notification shows its alert or, when the activity is paused, starts
 * MainActivity. Steps that depend on a server reply are polled with waitUntil, while the retry
 * timer is passed by idling Robolectric's main looper for a set time.
 */
package com.synolor.keyalert

import android.content.Context
import android.widget.Button
import android.widget.TextView
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.synolor.keyalert.ui.activity.MainActivity
import com.synolor.keyalert.ui.fragment.AlertDetailFragment
import com.synolor.keyalert.widget.AlertItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Push registration, push messages and notifications. */
class PushTest : AppTest() {

    /**
     * The fragment now in R.id.frameLayout, the container screens are swapped in; used to tell
     * whether the alert detail opened.
     */
    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)

    /**
     * Body text of the message dialog, or null when none is showing; every step is null-safe, so
     * an absent dialog does not throw.
     */
    private fun dialogText() = msgDialog()?.findViewById<TextView>(R.id.msg_content)?.text?.toString()

    @Test
    fun registrationAfterSignInIsStoredAndSubmitted() {
        launch()
        signIn()
        push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID to "reg-9")
        // The id is stored on the user at once, but the server submit comes later, hence the wait
        // before asking the server.
        assertEquals("reg-9", user.pushId)
        waitUntil("the submitted id") { user.isPushIdSubmitted }
        assertEquals("reg-9", server.pushIdOf("1"))
    }

    @Test
    fun registrationAtStartIsResentEveryMinuteUntilAccepted() {
        // A CopyOnWriteArrayList lets the answer lambda add forms while the test reads their count
        // and contents.
        val submits = CopyOnWriteArrayList<String>()
        answerWith { _, form ->
            if (form.contains("action=u_push_id")) submits.add(form)
            // The first two push-id submits get rc 0 (refused), and every later one, like every
            // other request, gets rc 1: submits.size is 1 and then 2 for the first two, so rc 0,
            // and 3 for the third, so rc 1.
            val rc = if (form.contains("action=u_push_id") && submits.size <= 2) 0 else 1
            """{"rc":$rc,"android":{"version":"1.0.0"},"data":[]}"""
        }
        // Plants the id where the JPush stub reads it, so the app finds reg-9 at start with no
        // registration broadcast; commit() writes it before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
            .putString("registration_id", "reg-9").commit()
        user.userId = "1"
        launch()
        // Both refused submits come before the looper is advanced, so the submitted flag stays
        // false.
        waitUntil("the refused submits") { submits.size == 2 }
        assertFalse(user.isPushIdSubmitted)
        // One minute on the main looper fires the retry, the third submit, which gets rc 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitUntil("the accepted submit") { user.isPushIdSubmitted }
        // Two more minutes with the count still at 3 show that retries stop once a submit is
        // accepted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals(3, submits.size)
        assertTrue(submits.all { it.contains("push_id=reg-9") && it.contains("uid=1") })
    }

    @Test
    fun logoutMessageAsksToSignOutAgainAfterRestart() {
        launch()
        signIn()
        // An ordinary message opens no dialog; only the text "logout" does.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE to "hello")
        assertNull(msgDialog())
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE to "logout")
        assertEquals("該賬號已在另一設備登入！", dialogText())
        assertEquals(View.GONE, msgDialog()!!.findViewById<Button>(R.id.msg_negative).visibility)
        assertTrue(user.isOtherDeviceLogin)
        // Destroying and relaunching checks that the other-device flag is kept, so the dialog
        // shows again after the restart.
        controller.pause().stop().destroy()
        launch()
        assertEquals("該賬號已在另一設備登入！", dialogText())
        press(R.id.msg_positive)
        waitUntil("the login screen") { visible(R.id.user_login) }
        // Confirming clears both the other-device flag and the sign-in.
        assertFalse(user.isOtherDeviceLogin || user.isUserLoggedIn)
    }

    @Test
    fun newAlertNotificationRefreshesTheList() {
        launch()
        signIn()
        val list = view<RecyclerView>(R.id.recyclerView)
        // Visibility of the first row's flag image, or null while that row is not yet bound.
        fun firstFlag() = (list.findViewHolderForAdapterPosition(0)?.itemView as AlertItem?)
            ?.findViewById<ImageView>(R.id.item_flag)?.visibility
        waitUntil("rows") { firstFlag() == View.VISIBLE }
        // Marks alert 101 read for user 1 on the server; the notification broadcast then makes the
        // app fetch the list again, after which the flag is expected to be hidden.
        post("api/alert-data", "action" to "u_alert", "uid" to "1", "msg_id" to "101")
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
        waitUntil("the refreshed row") { firstFlag() == View.GONE }
    }

    @Test
    fun openedNotificationShowsThatAlert() {
        launch()
        signIn()
        // Extras without msg_id, and extras that are not valid JSON, must both be ignored without
        // opening the detail.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA to "{\"other\":1}")
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA to "{bad json")
        assertFalse(top() is AlertDetailFragment)
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA to "{\"msg_id\":\"105\"}")
        waitUntil("the alert") {
            top()?.view?.findViewById<TextView>(R.id.alert_title)?.text?.toString() == "備份作業失敗"
        }
        // The server now reports uid 1 on alert 105, which means opening it marked it read for
        // this user.
        assertTrue(post("api/alert-data", "action" to "r_alert", "id" to "105").contains("\"uid\":\"1\""))
    }

    @Test
    fun openedNotificationInBackgroundStartsMainActivity() {
        launch()
        signIn()
        // With the activity paused, the opened notification is expected to start MainActivity and
        // pass the same extras on.
        controller.pause()
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA to "{\"msg_id\":\"105\"}")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("{\"msg_id\":\"105\"}", started.getStringExtra(JPushInterface.EXTRA_EXTRA))
    }
}
