/*
 * Checks the version check at start. A server version above the app's own asks to update: OK opens
 * the download link and finishes the activity, and Cancel only finishes it. A lower version lets
 * the app go on, and compareVersion is checked directly. serverVersion edits the server's data, so
 * it must run before launch.
 */
package com.synolor.keyalert

import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.synolor.keyalert.util.Tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app-version check at start. */
class VersionTest : AppTest() {

    /**
     * Rewrites app_version.android.version in the data the server answers from.
     */
    private fun serverVersion(version: String) = useData {
        it.getAsJsonObject("app_version").getAsJsonObject("android").addProperty("version", version)
    }

    private fun launchWithNewerVersion() {
        serverVersion("1.0.1")
        launch()
        waitUntil("the version dialog") { msgDialog() != null }
        // Clears the activities started so far, so nextStartedActivity later sees only what the
        // dialog buttons start.
        shadowOf(activity).clearNextStartedActivities()
    }

    @Test
    fun newerVersionAsksToUpdateAndOkOpensDownload() {
        launchWithNewerVersion()
        val dialog = msgDialog()!!
        assertEquals("版本過低", shadowOf(dialog).title.toString())
        // Touching outside cannot dismiss the dialog.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        val content = dialog.findViewById<TextView>(R.id.msg_content)
        // The app's 1.0.0 is below the server's 1.0.1, which gives this text.
        assertEquals("當前版本v1.0.0低於最新版本v1.0.1，請更新到最新版本。", content.text.toString())
        assertEquals(Color.GRAY, content.currentTextColor)
        assertEquals(Color.BLACK, dialog.findViewById<Button>(R.id.msg_positive).currentTextColor)
        assertEquals(Color.GRAY, dialog.findViewById<Button>(R.id.msg_negative).currentTextColor)
        press(R.id.msg_positive)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://downloads.example/keyalert.apk", browser.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelClosesTheApp() {
        launchWithNewerVersion()
        assertEquals("取消", msgDialog()!!.findViewById<Button>(R.id.msg_negative).text.toString())
        press(R.id.msg_negative)
        // Null means Cancel started no activity after the clear.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun olderVersionLetsTheAppGoOn() {
        serverVersion("0.9.9")
        launch()
        signIn() // answered after the version check, which the server got first
        assertNull(msgDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun compareVersionComparesNumbersPartByPart() {
        // Parts are compared as numbers, and missing parts count as 0: "1.0.1" against "1.0" gives
        // 1=1, 0=0, then 1 against 0; "1.2" against "1.10" gives 2 < 10, unlike a string
        // comparison.
        assertEquals(1, Tool.compareVersion("1.0.1", "1.0"))
        assertEquals(-1, Tool.compareVersion("1.0", "1.0.1"))
        assertEquals(0, Tool.compareVersion("1.2", "1.2.0"))
        assertEquals(-1, Tool.compareVersion("1.2", "1.10"))
        // The first part decides here: 2 > 1, whatever follows.
        assertEquals(1, Tool.compareVersion("2", "1.9.9"))
    }
}
