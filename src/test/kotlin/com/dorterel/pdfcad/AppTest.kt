package com.dorterel.pdfcad

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.dorterel.pdfcad.base.BaseApplication
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.media.MediaStoreProvider
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/** The app as the device runs it: the server stand-in, the media provider, storage access granted. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer
    val app: BaseApplication get() = RuntimeEnvironment.getApplication() as BaseApplication
    val storage: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun startDevice() {
        // Started fresh for each test, so no server state carries over between tests.
        server = StandInServer(openTime = 1).start()
        ApiConfig.BASE_URL = server.baseUrl
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        // FileProvider keeps the first external-storage root it saw; here each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until done() holds: answers come from the network threads. */
    fun waitUntil(done: () -> Boolean) {
        // The limit is 10 s of wall-clock time, not looper time. Passing it fails the test with
        // "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round moves the looper clock 10 ms and sleeps 5 ms, so answers posted from
            // OkHttp threads get run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so it is on screen when
     * returned.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the next screen that activity starts, and opens it. */
    fun next(activity: Activity): Activity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept here for launch.
        waitUntil { shadowOf(activity).nextStartedActivity.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
    }

    /**
     * The cast fails when the latest dialog is not an androidx AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Signs in through LoginActivity, the one way the app gets a token. */
    fun login(mobile: String = "13800000000") {
        val activity = launch(LoginActivity::class.java)
        activity.etPhone.setText(mobile)
        activity.login.performClick()
        // The started intent is taken here and its screen never opened, so callers see only later
        // starts.
        waitUntil { shadowOf(activity).nextStartedActivity != null }
    }

    /**
     * Missing parent folders are created. The content defaults to the single character "x".
     */
    fun file(path: String, text: String = "x") = File(storage, path).apply { parentFile!!.mkdirs(); writeText(text) }
}
