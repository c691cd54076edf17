/*
 * Checks the sign-in screen against the server. A good login stores the user, shows the alert list
 * and sends the push id, while a wrong password, a blank field or an unreachable server each leave
 * the login screen with a toast. Each test launches the activity and fills the login form through
 * submitLogin.
 */
package com.synolor.keyalert

import android.view.View
import android.widget.EditText
import com.synolor.keyalert.ui.fragment.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun signInStoresUserShowsListAndSubmitsPushId() {
        // A push id set before sign-in is expected to reach the server with the login, as checked
        // at the end through pushIdOf.
        user.pushId = "reg-7"
        launch()
        submitLogin("demo", "demo123")
        // Just after submitting, only the progress dialog is showing; once the list appears it is
        // gone, so shownDialogTexts gives null.
        assertEquals(listOf("正在登入"), shownDialogTexts())
        waitUntil("the alert list") { visible(R.id.recyclerView) }
        assertNull(shownDialogTexts())
        assertEquals("登入成功", toast())
        assertEquals("1", user.userId)
        assertEquals("demo", user.userLogin)
        assertEquals("陳大文", user.userName)
        assertTrue(user.token.isNotEmpty() && user.isRemember)
        assertEquals("陳大文", text(R.id.toolBarTitle))
        assertEquals("reg-7", server.pushIdOf("1"))
    }

    @Test
    fun wrongPasswordKeepsLoginScreen() {
        launch()
        submitLogin("demo", "nope")
        waitUntil("the reply") { toast() != null }
        // The server's refusal becomes this toast, and LoginFragment stays on top.
        assertEquals("登入失敗，賬號或密碼錯誤", toast())
        assertFalse(user.isUserLoggedIn)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is LoginFragment)
    }

    @Test
    fun blankFieldSendsNothing() {
        launch()
        // A password of spaces counts as blank, so the check fails before any request and no
        // progress dialog appears.
        submitLogin("demo", "   ")
        assertEquals("賬號或密碼不能為空", toast())
        assertNull(shownDialogTexts())
    }

    @Test
    fun unreachableServerShowsNetworkToast() {
        launch()
        // With the server stopped, the request cannot connect, which gives the network toast and
        // closes the progress dialog.
        server.stop()
        submitLogin("demo", "demo123")
        waitUntil("the failure") { toast() != null }
        assertEquals("網絡連接失敗，請稍後重試", toast())
        assertNull(shownDialogTexts())
    }

    @Test
    fun labelsHideOnFocusAndReturnWhenLeftEmpty() {
        launch()
        // Each label hides while its field has focus and comes back when focus leaves the field
        // empty; once the password holds "x", its label stays hidden after focus moves away.
        view<EditText>(R.id.user_login).requestFocus()
        assertEquals(View.GONE, view<View>(R.id.login_name_labels).visibility)
        view<EditText>(R.id.user_pass).requestFocus()
        assertEquals(View.VISIBLE, view<View>(R.id.login_name_labels).visibility)
        assertEquals(View.GONE, view<View>(R.id.login_pass_labels).visibility)
        view<EditText>(R.id.user_pass).setText("x")
        view<EditText>(R.id.user_login).requestFocus()
        assertEquals(View.GONE, view<View>(R.id.login_pass_labels).visibility)
    }
}
