package com.jaltevio.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): runs the app under Robolectric, its host here, optionally opening
 * -Dlaunch=<article URL or deep link> and tapping -Dtap=<text>; prints each visible view with its text and saves
 * target/screen.png. Kept out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        AppTestSupport.startFeed()
        val target = System.getProperty("launch").orEmpty()
        val intent = when {
            target.isEmpty() -> null
            target.startsWith("http") -> Intent(Intent.ACTION_VIEW).putExtra("articleID", target)
            else -> Intent(Intent.ACTION_VIEW, Uri.parse(target))
        }
        val activity = AppTestSupport.launch(intent).get()
        // The consent form shows at start: print it and give consent
        AppTestSupport.waitUntil { true }
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing }?.let { dialog ->
            println("Dialog:")
            print(dialog.window!!.decorView, 1)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val root = activity.window.decorView
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(root).size > 3 }
        Thread.sleep(500)
        AppTestSupport.waitUntil { true }
        print(root, 0)
        // Sheets and dialogs the screen opened, such as the paywall
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("Dialog:")
            print(it.window!!.decorView, 1)
        }
        // -Dtap=<text>: taps the view showing that text, then prints what it opened
        System.getProperty("tap")?.let { text ->
            val found = ArrayList<View>().apply { root.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }
            found.first { it.isShown }.performClick()
            AppTestSupport.waitUntil { AppTestSupport.visibleTexts(root).isNotEmpty() }
            Thread.sleep(1000)
            AppTestSupport.waitUntil { true }
            println("After tapping \"$text\":")
            shadowOf(activity).nextStartedActivity?.let { println("Started ${it.component?.className} ${it.extras}") }
            print(root, 0)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
        AppTestSupport.stopFeed()
    }

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" }.orEmpty()
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
