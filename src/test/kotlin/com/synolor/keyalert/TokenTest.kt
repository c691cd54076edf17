package com.synolor.keyalert

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.synolor.keyalert.ui.fragment.HomeFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class TokenTest : AppTest() {

    @Test
    fun requestsCarryStoredTokenAndRepliesReplaceIt() {
        val requests = CopyOnWriteArrayList<RecordedRequest>()
        val mock = MockWebServer()
        mock.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val body = if (request.path == "/api/app-version")
                    """{"android":{"version":"1.0.0"},"token":"t-new"}""" else """{"rc":1,"data":[]}"""
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        mock.start()
        System.setProperty("keyalert.baseUrl", mock.url("/").toString())
        user.userId = "1"
        user.token = "t-old"
        launch()
        waitUntil("the new token") { user.token == "t-new" }
        assertEquals("t-old", requests.first { it.path == "/api/app-version" }.getHeader("token"))
        mock.shutdown()
    }

    @Test
    fun expiredTokenAsksToSignInAgain() {
        launch()
        signIn()
        // The server drops the token, as when it expires.
        post("api/alert-logout")
        (activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as HomeFragment).loadRefreshData()
        waitUntil("the expired-token dialog") { msgDialog() != null }
        assertEquals("登入令牌已過期，請重新登入！", msgDialog()!!.findViewById<TextView>(R.id.msg_content).text.toString())
        assertEquals(View.GONE, msgDialog()!!.findViewById<Button>(R.id.msg_negative).visibility)
        press(R.id.msg_positive)
        waitUntil("the login screen") { visible(R.id.user_login) }
        assertEquals(false, user.isUserLoggedIn)
    }
}
