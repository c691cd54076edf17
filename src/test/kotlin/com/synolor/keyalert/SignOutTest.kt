/*
 * Checks signing out from the toolbar. It covers the confirm dialog, a confirmed sign-out that
 * clears the session but keeps the push id, a cancel, and a sign-out that fails because the server
 * is stopped. askToSignOut taps the toolbar icon, so each test signs in first.
 */
package com.synolor.keyalert

import android.widget.Button
import android.widget.TextView
import android.widget.ImageView
import com.synolor.keyalert.ui.fragment.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignOutTest : AppTest() {

    /**
     * Taps the toolbar's right icon and idles the main looper so the dialog is shown before its
     * text is read.
     */
    private fun askToSignOut() {
        view<ImageView>(R.id.toolBarRight).performClick()
        idle()
        assertEquals("您確定要登出嗎？", msgDialog()!!.findViewById<TextView>(R.id.msg_content).text.toString())
    }

    @Test
    fun confirmedSignOutClearsUserButPushId() {
        user.pushId = "reg-7"
        launch()
        signIn()
        askToSignOut()
        assertEquals("確定", msgDialog()!!.findViewById<Button>(R.id.msg_positive).text.toString())
        press(R.id.msg_positive)
        // After OK, only the sign-out progress dialog shows until the reply arrives.
        assertEquals(listOf("正在登出..."), shownDialogTexts())
        waitUntil("the login screen") { visible(R.id.user_login) }
        assertEquals("您已登出", toast())
        assertFalse(visible(R.id.toolBar))
        assertFalse(user.isUserLoggedIn)
        // The token is emptied while the push id stays, so it is still there for the next sign-in.
        assertEquals("", user.token)
        assertEquals("reg-7", user.pushId)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is LoginFragment)
    }

    @Test
    fun cancelKeepsUserSignedIn() {
        launch()
        signIn()
        askToSignOut()
        assertEquals("取消", msgDialog()!!.findViewById<Button>(R.id.msg_negative).text.toString())
        press(R.id.msg_negative)
        // Idling lets the dismissal run before the check that no dialog is left.
        idle()
        assertNull(msgDialog())
        assertNull(shownDialogTexts())
        assertTrue(user.isUserLoggedIn && visible(R.id.recyclerView))
    }

    @Test
    fun failedSignOutKeepsUserSignedIn() {
        launch()
        signIn()
        // Stopping the server before confirming makes the sign-out request fail, so the user stays
        // signed in and the toolbar stays shown.
        server.stop()
        askToSignOut()
        press(R.id.msg_positive)
        waitUntil("the failure") { toast() == "登出失敗" }
        assertNull(shownDialogTexts())
        assertTrue(user.isUserLoggedIn && visible(R.id.toolBar))
    }
}
