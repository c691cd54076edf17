package com.synolor.keyalert

import alertserver.AlertServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.synolor.keyalert.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (README): not a test, and the test command does not run it. Starts the
 * alerts-server replacement on 127.0.0.1 with the sample data, launches MainActivity (the
 * manifest's launcher) under Robolectric pointed at it, prints what the screen shows and saves a
 * PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val server = AlertServer(File("stubs/alert-server-data.json"))
        val url = server.start()
        System.setProperty("keyalert.baseUrl", url)
        println("alerts server: $url")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val root = activity.window.decorView
            println("---- screen ----")
            printTexts(root)
            println("----------------")
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is EditText) println("[${view.hint ?: ""}: ${view.text}]")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
