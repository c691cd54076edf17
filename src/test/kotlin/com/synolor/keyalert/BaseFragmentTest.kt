/*
 * Each test takes the fragment that MainActivity shows in R.id.frameLayout right after launch;
 * only the back test signs in first. The download tests read results from Robolectric's
 * DownloadManager, toast and permission shadows. With write permission, the request is enqueued
 * with the link's spaces percent-encoded and the file under Download. Without it, the fragment
 * toasts and opens the app's settings page, or asks for the permission once a rationale should be
 * shown. The back test opens a detail page so the back stack holds two entries, then checks
 * back(n) against that count.
 */
package com.synolor.keyalert

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.synolor.keyalert.base.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BaseFragment's public calls, run in the app's MainActivity. */
class BaseFragmentTest : AppTest() {

    /**
     * Launches a new activity on each call, so a test calls it once and keeps the result.
     */
    private fun fragment(): BaseFragment {
        launch()
        return activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as BaseFragment
    }

    @Test
    fun downloadWithPermissionEnqueuesEncodedLink() {
        // The grant must come before downLoadFile; otherwise the call takes the no-permission path
        // tested below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment().downLoadFile("https://files.example/docs/weekly report.pdf", "report.pdf")
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(manager).getRequest(0)
        // The space in "weekly report.pdf" must arrive as %20 in the enqueued URI.
        assertEquals("https://files.example/docs/weekly%20report.pdf", shadowOf(request).uri.toString())
        assertTrue(shadowOf(request).destination.toString().endsWith("/Download/report.pdf"))
        assertEquals("report.pdf" + activity.getString(R.string.download_now), toast())
    }

    @Test
    fun downloadWithoutPermissionOpensSettingsOrAsks() {
        val fragment = fragment()
        // Clears starts from the launch, so nextStartedActivity is the settings intent this call
        // opens.
        shadowOf(activity).clearNextStartedActivities()
        fragment.downLoadFile("https://files.example/a.pdf", "a.pdf")
        assertEquals(activity.getString(R.string.pls_write_permission), toast())
        val settings: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.synolor.keyalert", settings.dataString)
        // Once a rationale should be shown, the same call asks for the permission instead of
        // opening settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        fragment.downLoadFile("https://files.example/a.pdf", "a.pdf")
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun showNetErrToastsConnectionError() {
        fragment().showNetErr()
        assertEquals(activity.getString(R.string.connection_error), toast())
    }

    @Test
    fun backPopsOnlyWhenThatManyPagesExist() {
        launch()
        signIn()
        val list = view<RecyclerView>(R.id.recyclerView)
        waitUntil("rows") { list.childCount > 1 }
        list.getChildAt(0).performClick()
        val manager = activity.supportFragmentManager
        // Opening a row brings the back stack from its list state to 2 entries.
        waitUntil("the detail page") { manager.backStackEntryCount == 2 }
        val detail = manager.findFragmentById(R.id.frameLayout) as BaseFragment
        // With 2 entries, back(3) pops nothing; back(1) then pops one, leaving 1.
        detail.back(3)
        idle()
        assertEquals(2, manager.backStackEntryCount)
        detail.back(1)
        idle()
        assertEquals(1, manager.backStackEntryCount)
    }
}
