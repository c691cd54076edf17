package com.synolor.keyalert

import alertserver.AlertServer
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.synolor.keyalert.jpush.LocalBroadcastManager
import com.synolor.keyalert.ui.activity.MainActivity
import com.synolor.keyalert.util.User
import com.synolor.keyalert.widget.MsgDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Runs the app under Robolectric against the alerts-server replacement (stubs/), started on
 * 127.0.0.1 with the sample data, or with the data a test gives.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: AlertServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val user: User get() = User(RuntimeEnvironment.getApplication())

    @Before
    fun startServer() {
        // LocalBroadcastManager's single instance would outlive the test's Application.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        server = AlertServer(File("stubs/alert-server-data.json"))
        System.setProperty("keyalert.baseUrl", server.start())
    }

    /** Restarts the server with the sample data as edited. */
    fun useData(edit: (JsonObject) -> Unit) {
        val json = Gson().fromJson(File("stubs/alert-server-data.json").readText(), JsonObject::class.java)
        edit(json)
        val file = File.createTempFile("alerts", ".json")
        file.deleteOnExit()
        file.writeText(json.toString())
        server.stop()
        server = AlertServer(file)
        System.setProperty("keyalert.baseUrl", server.start())
    }

    private var mock: MockWebServer? = null

    /** Points the app at a MockWebServer answering JSON from reply(request, form), or 500 for null. */
    fun answerWith(reply: (request: RecordedRequest, form: String) -> String?) {
        val mock = MockWebServer()
        mock.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = reply(request, request.body.readUtf8()) ?: return MockResponse().setResponseCode(500)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        mock.start()
        this.mock = mock
        System.setProperty("keyalert.baseUrl", mock.url("/").toString())
    }

    @After
    fun stopServer() {
        mock?.shutdown()
        server.stop()
        System.clearProperty("keyalert.baseUrl")
    }

    fun launch(intent: Intent? = null): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /** Runs the main looper until the condition holds (replies come from the io threads). */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun visible(id: Int) = activity.findViewById<View>(id)?.isShown == true

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Posts a form to the server as the signed-in user's other device would, returning the reply. */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(System.getProperty("keyalert.baseUrl") + path)
            .header("token", user.token).post(form).build()
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /** Sends one of the push SDK's broadcasts, as the push service would. */
    fun push(action: String, vararg extras: Pair<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(action).setPackage(app.packageName)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        idle()
    }

    /** The MsgDialog on screen, or null. */
    fun msgDialog(): MsgDialog? = (ShadowAlertDialog.getLatestAlertDialog() as MsgDialog?)?.takeIf { it.isShowing }

    /** Taps a MsgDialog button (R.id.msg_positive or R.id.msg_negative). */
    fun press(button: Int) {
        msgDialog()!!.findViewById<Button>(button).performClick()
    }

    /** The texts of the latest dialog when it is showing, else null. */
    fun shownDialogTexts(): List<String>? {
        val dialog: Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    /** Types into the login screen and taps its button. */
    fun submitLogin(login: String, password: String) {
        view<EditText>(R.id.user_login).setText(login)
        view<EditText>(R.id.user_pass).setText(password)
        view<Button>(R.id.btn_login).performClick()
    }

    /** Signs in through the login screen and waits for the alert list. */
    fun signIn(login: String = "demo", password: String = "demo123") {
        submitLogin(login, password)
        waitUntil("the alert list") { visible(R.id.recyclerView) && visible(R.id.toolBar) }
    }
}
