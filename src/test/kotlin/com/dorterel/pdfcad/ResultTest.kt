/*
 * Drives FileZipActivity as a converter opens it, presses its download or share controls, and
 * checks what follows: an unzip with a file list, a failure toast, a WebView preview, a VIEW
 * intent, or a chooser. The result helper builds the launch intent, started pops Robolectric's
 * record of the next started activity, and read looks up a FileProvider uri, so a test can match a
 * content uri to the file behind it.
 */
package com.dorterel.pdfcad

import android.content.Intent
import android.net.Uri
import com.dorterel.pdfcad.ui.activity.file.FileZipActivity
import com.dorterel.pdfcad.ui.activity.file.WebViewActivity
import com.dorterel.pdfcad.ui.activity.file.ZipShowActivity
import com.dorterel.pdfcad.utils.FileUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_file_show.*
import kotlinx.android.synthetic.main.activity_zip_show.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Issue 6: the result screen as the converters open it (their extras), and what it leads to. */
class ResultTest : AppTest() {
    /**
     * Gson serializes the file info, and path points at files/ plus the file name on the test
     * server.
     */
    private fun result(f: File, type: String, isPhoto: Boolean = false) = launch(
        FileZipActivity::class.java, Intent(app, FileZipActivity::class.java)
            .putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(f))).putExtra("type", type)
            .putExtra("path", server.baseUrl + "files/" + f.name).putExtra("isPhoto", isPhoto)
    )

    /**
     * Null when no activity was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /** Name and size of the file behind a content:// uri of the app's FileProvider. */
    private fun read(uri: Uri) = app.contentResolver.query(uri, null, null, null, null)!!.use {
        // Column 0 is read as the name and column 1 as the size, giving for example "part.dwg 3".
        it.moveToFirst(); "${it.getString(0)} ${it.getLong(1)}"
    }

    @Test
    fun zipUnzipsIntoItsFolderAndListsTheFiles() {
        val zip = File(storage, "baihui/down/plan.zip").apply { parentFile!!.mkdirs() }
        // Each entry holds its own name as text, which the unzip check reads back.
        ZipOutputStream(zip.outputStream()).use { z ->
            listOf("plan.docx", "img/p1.png").forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) }
        }
        val r = result(zip, "zip")
        r.download.performClick()
        val list = next(r) as ZipShowActivity
        // plan.zip unpacks into baihui/down/plan and keeps its img/ subfolder.
        assertEquals("img/p1.png", File(storage, "baihui/down/plan/img/p1.png").readText())
        assertEquals(2, list.recycler.adapter!!.itemCount)
    }

    @Test
    fun corruptZipSaysUnzipFailedAndOpensNothing() {
        val r = result(file("baihui/down/bad.zip", "not a zip"), "zip")
        // started() then yields whichever click first started something, so null covers both
        // clicks.
        repeat(2) { r.download.performClick() }
        assertEquals("解压失败", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun imagePreviewsInTheWebView() {
        val r = result(file("baihui/down/part.png"), "png", isPhoto = true)
        r.download.performClick()
        assertEquals("part.png", (next(r) as WebViewActivity).title)
    }

    @Test
    fun cadPreviewIsHandedToAViewerApp() {
        // The file holds the 3 bytes "dwg", hence the size 3 in the assertion below.
        val r = result(file("baihui/down/part.dwg", "dwg"), "dwg")
        r.download.performClick()
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("part.dwg 3", read(view.data!!))
    }

    @Test
    fun shareHandsOnTheLinkOrTheFile() {
        val f = file("baihui/down/part.dwg", "dwg")
        val r = result(f, "dwg")
        // Item 0 should share the link and item 1 the file; each pass unwraps the intent inside
        // its chooser, and the pair destructures in that order.
        listOf(0, 1).map { item ->
            r.share.performClick()
            dialog().listView.performItemClick(null, item, 0)
            started().also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        }.let { (link, file) ->
            assertEquals(server.baseUrl + "files/part.dwg", link.getStringExtra(Intent.EXTRA_TEXT))
            // Without this read grant the receiving app could not open the content uri.
            assertTrue(file.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertEquals("part.dwg 3", read(file.getParcelableExtra(Intent.EXTRA_STREAM)!!))
        }
    }
}
