package com.brileria.jsq

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.brileria.jsq.utils.SharedPreferencesUtils
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (README: `mvn test -Dtest=AppStart ...`): the stand-in server
 * runs, the backend address is stored as SettingsActivity stores it and read by the app's start,
 * then the launcher's screens follow one another; each prints its visible texts and is drawn to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // The server must be up before its address is stored and read.
        Stubs.start()
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        // Written under the same key SettingsActivity uses, before onCreate runs, so the start
        // picks up this address.
        SharedPreferencesUtils.putString(app, "backend_base_url_override", Stubs.BACKEND_URL)
        // Called by hand so that the start runs again with the override stored.
        app.onCreate()
        var n = 0
        startFromLauncher { screen ->
            n++
            println("== $n ${screen.javaClass.simpleName}: ${visibleTexts(screen.window.decorView).joinToString(" | ")}")
            // Names like "03-SplashActivity" keep the files in screen order.
            println("   -> " + drawScreen(screen, "%02d-%s".format(n, screen.javaClass.simpleName)))
        }
    }
}

fun visibleTexts(view: View): List<String> = when {
    // A hidden view hides its whole subtree. Only non-blank TextView texts, buttons included, are
    // kept, trimmed and in tree order.
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Lays the screen out at a phone's size and writes it as a PNG under target/screens/. */
fun drawScreen(activity: Activity, name: String): File {
    val root = activity.window.decorView
    // Exactly 1080×2160 px, whatever the default display is.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 2160)
    val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png").absoluteFile
    // Never null here, because the path always has a directory.
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
