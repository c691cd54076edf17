/*
 * Checks the first screen: with no user stored it is the login screen, showing the version and no
 * toolbar; with a user id stored it is the alert list, titled with the user's name.
 */
package com.synolor.keyalert

import com.synolor.keyalert.ui.fragment.HomeFragment
import com.synolor.keyalert.ui.fragment.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun notSignedInShowsLoginScreenWithVersion() {
        launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is LoginFragment)
        assertEquals("v1.0.0", text(R.id.app_ver))
        assertFalse(visible(R.id.toolBar))
    }

    @Test
    fun signedInShowsAlertListWithUserNameAsTitle() {
        // Setting the stored user before launch makes the app open on HomeFragment.
        user.userId = "1"
        user.userName = "陳大文"
        launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is HomeFragment)
        assertTrue(visible(R.id.toolBar))
        assertEquals("陳大文", text(R.id.toolBarTitle))
    }
}
