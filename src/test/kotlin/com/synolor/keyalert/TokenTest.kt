/*
 * Checks the session token. Requests send the stored token in a header and a token in a reply
 * replaces it, an expired token ends in a forced sign-in dialog, and ResponseInterceptor passes an
 * empty body through unchanged.
 */
package com.synolor.keyalert

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.synolor.keyalert.network.ResponseInterceptor
import com.synolor.keyalert.ui.fragment.HomeFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class TokenTest : AppTest() {

    @Test
    fun requestsCarryStoredTokenAndRepliesReplaceIt() {
        var versionCheckToken: String? = null
        // Only the version check returns a new token; every other request gets a bare rc 1, so no
        // other reply can replace it.
        answerWith { request, _ ->
            if (request.path != "/api/app-version") """{"rc":1,"data":[]}"""
            else """{"android":{"version":"1.0.0"},"token":"t-new"}""".also { versionCheckToken = request.getHeader("token") }
        }
        user.userId = "1"
        user.token = "t-old"
        launch()
        waitUntil("the new token") { user.token == "t-new" }
        // The version check carried the old token, so the header was read from storage before the
        // reply replaced it.
        assertEquals("t-old", versionCheckToken)
    }

    @Test
    fun expiredTokenAsksToSignInAgain() {
        launch()
        signIn()
        // The server drops the token, as when it expires.
        post("api/alert-logout")
        (activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as HomeFragment).loadRefreshData()
        // After the server drops the token, the refresh gets rc -100, which the app is expected to
        // answer with this dialog.
        waitUntil("the expired-token dialog") { msgDialog() != null }
        assertEquals("登入令牌已過期，請重新登入！", msgDialog()!!.findViewById<TextView>(R.id.msg_content).text.toString())
        // There is no cancel button, so signing in again is the only way on.
        assertEquals(View.GONE, msgDialog()!!.findViewById<Button>(R.id.msg_negative).visibility)
        press(R.id.msg_positive)
        waitUntil("the login screen") { visible(R.id.user_login) }
        assertEquals(false, user.isUserLoggedIn)
    }

    @Test
    fun emptyReplyPassesThrough() {
        answerWith { _, _ -> "" }
        // A bare client holding only the interceptor, so the interceptor is checked on its own.
        val client = OkHttpClient.Builder().addInterceptor(ResponseInterceptor(RuntimeEnvironment.getApplication())).build()
        val reply = client.newCall(Request.Builder().url(System.getProperty("keyalert.baseUrl") + "api/app-version").build()).execute()
        assertEquals(200, reply.code())
        // The empty body must still be readable, and still empty, after the interceptor.
        assertEquals("", reply.body()!!.string())
    }
}
