/*
 * Starts the app as a device launch would, under Robolectric with native graphics on a 360x640dp
 * xhdpi screen. It starts a HospitalServer on the port of BuildConfig.BASE_URL and builds the
 * activity named by the package's launch intent. It then builds whatever activity the splash
 * started and prints every visible text. Finally it renders the window to a PNG. The finally block
 * stops the server and Koin, so a failing step still frees the port and the Koin context.
 */
package com.lorvotia.rsudsaragih

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.HospitalServer
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * The start command (README): `mvn -B test -Dtest=StartApp`. Starts the server's stand-in and the
 * manifest's launcher as a phone would, waits past the splash, prints the texts the main screen
 * shows and saves a picture of it to target/screen.png (or -Dscreen=<file>).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * Each round sleeps 25 ms of real time for background work and advances the looper clock 50
     * ms. So idle(1000) runs 20 rounds, and any value under 50 runs none.
     */
    private fun idle(millis: Long) = repeat((millis / 50).toInt()) {
        Thread.sleep(25)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * Walks the view tree depth-first. A hidden view hides its whole subtree, and only non-blank
     * TextViews, including subclasses such as Button and EditText, add their trimmed text.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().trim())
        else -> emptyList()
    }

    /**
     * Builds the activity that the intent names through Robolectric's full setup. The intent must
     * carry an explicit component, or the !! throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun start() {
        val server = HospitalServer(URI(BuildConfig.BASE_URL).port).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            println("${splash.javaClass.simpleName}: ${texts(splash.window.decorView)}")
            // HomeTest shows the splash starting its next activity after about one second of
            // looper time.
            idle(1000)
            val main = launch(shadowOf(splash).nextStartedActivity)
            idle(4000)
            println("${main.javaClass.simpleName}:")
            texts(main.window.decorView).forEach { println("  $it") }

            val screen = main.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File(System.getProperty("screen") ?: "target/screen.png")
            // parentFile is null for a bare file name, and then no directory is made.
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to ${file.absolutePath}")
        } finally {
            server.stop()
            stopKoin()
        }
    }
}
