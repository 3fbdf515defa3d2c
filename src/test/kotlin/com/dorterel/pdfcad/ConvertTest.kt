/*
 * Runs the conversions started from the home screen's Home1Fragment. An entry opens the
 * FileActivity picker; a tapped file plus the download button opens a converter; the converter's
 * download button leads to FileZipActivity, with the result saved under baihui/down. The helpers
 * home, tap and converter chain these steps, running the main looper until rows are laid out and
 * screens are started. Other tests check the picker's search and single selection, the prompt when
 * nothing is chosen, and that a non-VIP user meets the VIP page at every entry.
 */
package com.dorterel.pdfcad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.file.*
import com.dorterel.pdfcad.ui.activity.home.Home1Fragment
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_home_1.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile
import javax.imageio.ImageIO

/** Issue 5: conversions from the home screen, through the picker and a converter to the result. */
@Config(qualifiers = "h1200dp") // every entry on screen
class ConvertTest : AppTest() {
    private fun home(vip: Boolean = true, signIn: Boolean = false): Home1Fragment {
        // Taking the sign-in's started intent off the queue keeps a later next() from returning
        // that intent instead of the picker.
        if (signIn) login().also { shadowOf(app).nextStartedActivity } // login opens a home of its own
        // This is set after any sign-in, so it holds whatever the sign-in stored.
        SaveUtil.vipType = vip
        return launch(HomeActivity::class.java).supportFragmentManager.fragments.filterIsInstance<Home1Fragment>()[0]
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps the laid-out row showing text. */
    private fun RecyclerView.tap(text: String) {
        var row: View? = null
        waitUntil {
            // findViewsWithText matches text contained in a view, ignoring case, so the first
            // laid-out row holding it is chosen.
            row = (0 until childCount).map(::getChildAt).firstOrNull { v -> ArrayList<View>().also { v.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            // The wait also requires no pending layout or adapter update, so the row found matches
            // the adapter's current data.
            !isLayoutRequested && !hasPendingAdapterUpdates() && row != null
        }
        row!!.performClick()
    }

    private fun FileActivity.list() = findViewById<RecyclerView>(R.id.recycler)

    /** Signed in as VIP: opens an entry of the home screen, picks the file at path, opens its converter. */
    private fun converter(path: String, entry: Home1Fragment.() -> Unit): Activity {
        file(path)
        val h = home(signIn = true).apply(entry)
        val picker = next(h.requireActivity()) as FileActivity
        picker.list().tap(File(path).name)
        picker.click(R.id.download)
        return next(picker)
    }

    @Test
    fun pdfToWordSavesTheConvertedZip() {
        val upload = converter("Download/plan.pdf") { functionLayout6.performClick() } as FileUploadActivity
        upload.click(R.id.download)
        val result = next(upload) as FileZipActivity
        assertEquals("zip", result.intent.getStringExtra("type"))
        // The saved zip's first entry must be the Word file named after the source: plan.pdf gives
        // plan.docx.
        ZipFile(File(storage, "baihui/down/plan.zip")).use { assertEquals("plan.docx", it.entries().nextElement().name) }
    }

    @Test
    fun cadToJpgWithPngChosenSavesPngOnBlack() {
        val cad = converter("cad/part.dwg") { recommendRecycler.tap("CAD转JPG") } as Cad2ImgActivity
        // tab4 and background2 choose PNG output on a black background, which the two assertions
        // below check.
        cad.click(R.id.tab4)
        cad.click(R.id.background2)
        cad.click(R.id.download)
        val result = next(cad) as FileZipActivity
        assertEquals("png", result.intent.getStringExtra("type"))
        // Masking drops the alpha byte: opaque black, 0xFF000000, and 0xFFFFFF gives 0.
        assertEquals(0, ImageIO.read(File(storage, "baihui/down/part.png")).getRGB(0, 0) and 0xFFFFFF)
    }

    @Test
    fun failedConversionSaysSo() {
        val upload = converter("Download/plan.pdf") { functionLayout5.performClick() }
        // Stopping the server before the tap makes the conversion request fail, and that failure
        // must show its toast.
        server.stop()
        upload.click(R.id.download)
        waitUntil { ShadowToast.getTextOfLatestToast() == "转换失败" }
    }

    @Test
    fun searchThenPickHandsOnTheTappedFile() {
        file("Download/alpha.pdf"); file("Download/beta.pdf")
        val h = home()
        h.functionLayout6.performClick()
        val picker = next(h.requireActivity()) as FileActivity
        waitUntil { picker.list().childCount == 2 }
        val first = picker.list().getChildAt(0).findViewById<TextView>(R.id.item_name).text.toString()
        // The listing order is not fixed, so the test takes whichever file is not in the first
        // row.
        val other = if (first == "alpha.pdf") "beta.pdf" else "alpha.pdf"
        picker.findViewById<TextView>(R.id.etContent).text = other.take(3)
        picker.list().tap(other)
        picker.click(R.id.download)
        val sent = shadowOf(picker).nextStartedActivity
        assertEquals(other, Gson().fromJson(sent.getStringExtra("file"), FileInfo::class.java).fileName)
    }

    @Test
    fun imagePickerSelectsAndSearchesItsImages() {
        file("DCIM/cat.jpg"); file("DCIM/dog.jpg"); file("DCIM/dot.jpg")
        val picker = launch(FileActivity::class.java, Intent(app, FileActivity::class.java).putExtra("file", "img"))
        val list = picker.list()
        list.tap("cat.jpg")
        picker.findViewById<TextView>(R.id.etContent).text = "t"
        waitUntil { list.childCount == 2 } // cat.jpg, dot.jpg
        list.tap("dot.jpg")
        waitUntil { !list.hasPendingAdapterUpdates() && !list.isLayoutRequested }
        // Only the two filtered rows exist. dot.jpg alone being checked shows that the earlier
        // cat.jpg pick was dropped, leaving one selection.
        val checked = (0 until 2).map(list::getChildAt).filter { it.findViewById<CompoundButton>(R.id.item_check).isChecked }
        assertEquals(listOf("dot.jpg"), checked.map { it.findViewById<TextView>(R.id.item_name).text.toString() })
    }

    @Test
    fun downloadWithNoFileChosenAsksForOne() {
        file("Download/alpha.pdf")
        val h = home()
        h.home_top10.performClick()
        val picker = next(h.requireActivity()) as FileActivity
        picker.click(R.id.download)
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(picker).nextStartedActivity)
    }

    @Test
    fun everyEntryOpensTheVipPageForNonVip() {
        val h = home(vip = false)
        listOf(h.functionLayout5, h.functionLayout6, h.home_top10).forEach { it.performClick() }
        h.recommendRecycler.tap("CAD转PDF")
        // Each nextStartedActivity call pops one intent, so each of the four taps must have
        // started VipActivity.
        repeat(4) { assertEquals(VipActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className) }
    }
}
