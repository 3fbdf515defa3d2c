/*
 * Boots the app under Robolectric against a local test server and walks through it like a device
 * would. It opens the launcher screen, then each screen the app starts next, and prints each
 * screen's class and title and each new dialog's title. Nothing is asserted.
 */
package com.dorterel.pdfcad

import android.app.Activity
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import com.dorterel.pdfcad.constant.ApiConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.media.MediaStoreProvider
import standin.server.StandInServer
import java.time.Duration

/** The start (README): the app on Robolectric, as a device would run it; prints each screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StandInServer().start()
        // This is set before any screen is built, so every request goes to the local server.
        ApiConfig.BASE_URL = server.baseUrl
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var dialog: Any? = null
        // There are 300 rounds. Each advances the main looper's clock by 50 ms (15 s in all) and
        // sleeps 20 ms of real time, so network threads can answer.
        repeat(300) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                println("screen: ${type.simpleName} \"${activity.title}\"")
                intent = null
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            val shown = ShadowDialog.getLatestDialog()
            // The identity check prints each dialog once, and isShowing skips a dialog that was
            // already dismissed.
            if (shown != null && shown !== dialog && shown.isShowing) {
                dialog = shown
                println("dialog: " + shown.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
            }
            // Reading the next started intent consumes it, so each screen the app starts is opened
            // once, at the top of the following round.
            intent = intent ?: shadowOf(app).nextStartedActivity
        }
        server.stop()
    }
}
