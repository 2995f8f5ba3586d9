/*
 * Runs the app once against a stub server on a free port (0) and prints what the first screen
 * shows. The API URL property is set before the activity is built, so startup already sees the
 * stub's address. The main looper is drained so views posted during startup exist before they are
 * read.
 */
package com.velvetro.metaexpensify

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvetro.metaexpensify.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/**
 * The README's start command: starts the stub server, points the app at it, opens MainActivity as
 * Android does, prints the texts the screen shows and, where Robolectric's native graphics runs,
 * saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer.start(0)
        System.setProperty("metaexpensify.api.url", server.baseUrl())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Screen texts:")
        printTexts(root)
        // Drawing needs real graphics, so the screenshot is taken only when the native graphics
        // mode is selected.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/start.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
        server.stop()
    }

    /**
     * Walks the view tree depth first, skipping each view that is not shown together with its
     * subtree. For a TextView whose text is empty, it prints the hint instead.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) println("  [${view.javaClass.simpleName}] $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
