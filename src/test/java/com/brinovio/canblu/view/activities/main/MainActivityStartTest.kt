/*
 * Starts MainActivity under the Robolectric runner and reads the navigation host's current
 * destination to see which page the start leads to. It leads to the plus page when nothing is
 * stored, and to the home page when the shared preferences hold a paired address under the
 * main-control key. The first test also lays the decor view out at 360 by 640 and draws it into an
 * ARGB bitmap. It needs native graphics mode so that drawing produces real pixels.
 */
package com.brinovio.canblu.view.activities.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.ets.qsafe.id.can.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The start (job 1); also the README's start command, which writes a picture of the first page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() runs create through resume and visible. Idling the main looper afterwards lets
        // posted work, such as the navigation graph's start decision, finish before the
        // destination is read.
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun destination(activity: MainActivity): Int =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination!!.id

    @Test
    fun opensPlusPageWithoutPairingAndWritesScreenshot() {
        val activity = start()
        assertEquals(R.id.plusPage, destination(activity))

        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 360, 640)
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
    }

    @Test
    fun opensHomePageWithStoredPairing() {
        // The pairing is committed before start() builds the activity, because the start page is
        // chosen from it when the activity starts.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
            .edit().putString("bluetooth_main_control", "AA:BB:CC:DD:EE:01").commit()
        assertEquals(R.id.homePage, destination(start()))
    }
}
