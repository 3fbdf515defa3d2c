/*
 * Tests Home2Fragment, the home screen's second tab, in its two lists: local PDFs under the files
 * view, and the server's converted downloads under the convert tab. convert runs a real
 * PDF2CADActivity conversion, which adds an entry on the server and a zip in baihui/down. files
 * opens the tab; downloads switches to the convert list and waits for a row count; row finds a row
 * by its text.
 */
package com.dorterel.pdfcad

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorterel.pdfcad.bean.DownloadListBean
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.file.PDF2CADActivity
import com.dorterel.pdfcad.ui.activity.file.ZipShowActivity
import com.dorterel.pdfcad.ui.activity.home.Home2Fragment
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.ui.adapter.Home2Adapter
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_file_show.*
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_zip_show.*
import kotlinx.android.synthetic.main.item_download.view.*
import kotlinx.android.synthetic.main.item_file.view.*
import kotlinx.android.synthetic.main.layout_home_2.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class Home2Test : AppTest() {
    lateinit var home: HomeActivity

    /** Converts a PDF through PDF2CADActivity: the result lands on the server's list and in baihui/down/. */
    fun convert(name: String) {
        // This label maps to the pdf2cad handle type in SaveUtil, which the conversion request
        // sends.
        SaveUtil.sdkType = "PDF转CAD"
        val json = Gson().toJson(FileUtil.getFileInfoFromFile(file(name)))
        val screen = launch(PDF2CADActivity::class.java, Intent(app, PDF2CADActivity::class.java).putExtra("file", json))
        screen.download.performClick()
        // The test relies on the screen finishing once its conversion is done, before the next
        // step runs.
        waitUntil { screen.isFinishing }
    }

    /** HomeActivity's "my files" tab. */
    fun files(): View {
        home = launch(HomeActivity::class.java)
        // Drops intents started earlier, such as by sign-in, so next(home) later sees only what
        // this tab starts.
        shadowOf(app).clearNextStartedActivities()
        home.tabFiles.performClick()
        return home.supportFragmentManager.fragments.first { it is Home2Fragment }.view!!
    }

    /** The "convert" tab once the server's list is in. */
    fun downloads(size: Int): View = files().apply {
        convert.performClick()
        waitUntil { recyList.childCount == size }
    }

    /**
     * single() requires exactly one view whose text contains the given text, so a name that also
     * appears in another row fails here.
     */
    fun RecyclerView.row(text: String): View =
        findContainingItemView(ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single())!!

    val View.titles get() = (recyList.adapter as Home2Adapter).list!!.map { it.title }

    @Test
    fun selectedPdfGoesToConversionOrVipPage() {
        file("docs/a.pdf"); file("docs/b.pdf"); file("docs/c.txt")
        login()
        val v = files()
        // c.txt is not listed; only the two PDFs appear.
        waitUntil { v.recycler.childCount == 2 }
        v.recycler.row("a.pdf").performClick()
        waitUntil { v.recycler.row("a.pdf").item_check.isChecked }
        v.recycler.row("b.pdf").performClick()
        waitUntil { v.recycler.row("b.pdf").item_check.isChecked }
        // Selecting b.pdf cleared a.pdf, so the list keeps one selection.
        assertFalse(v.recycler.row("a.pdf").item_check.isChecked)
        v.download.performClick()
        // Without VIP the button opens VipActivity; with VIP it opens the converter for the
        // selected file.
        assertTrue(next(home) is VipActivity)
        SaveUtil.vipType = true
        v.download.performClick()
        assertEquals("b.pdf", (next(home) as PDF2CADActivity).file_name.text)
    }

    @Test
    fun filesViewMadeAgainListsEachPdfOnce() {
        file("docs/a.pdf"); file("docs/b.pdf")
        val fragment = files().let { home.supportFragmentManager.fragments.first { it is Home2Fragment } }
        home.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        home.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Detach and attach rebuild the fragment's view. The adapter must still hold two items,
        // not the PDFs added a second time.
        assertEquals(2, fragment.view!!.recycler.adapter!!.itemCount)
    }

    @Test
    fun convertTabListsServerDownloadsOnRefreshAndLoadMore() {
        login()
        convert("a.pdf")
        val v = downloads(1)
        convert("b.pdf")
        v.refreshLayout.autoRefresh()
        // autoRefresh reloads the list from the server, now holding a.zip and b.zip in that order.
        waitUntil { v.titles == listOf("a.zip", "b.zip") }
        convert("c.pdf")
        v.refreshLayout.autoLoadMore()
        waitUntil { v.titles.size == 3 }
        v.recyList.row("c.zip").item_share.performClick()
        dialog().listView.performItemClick(null, 0, 0)
        // Sharing starts a chooser, and the intent it sends is wrapped in the chooser's
        // EXTRA_INTENT.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the server's file URL, baseUrl plus files/c.zip, and the subject is
        // the row's title.
        assertEquals(server.baseUrl + "files/c.zip", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("c.zip", shared.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun deleteRemovesRowAndServerEntry() {
        login()
        convert("a.pdf"); convert("b.pdf")
        val v = downloads(2)
        val before = (v.recyList.adapter as Home2Adapter).list
        v.recyList.row("a.zip").item_delete.performClick()
        // The row disappears at once, before the server answers.
        assertEquals(listOf("b.zip"), v.titles)
        // A new list instance means the reload from the server has arrived, and it must no longer
        // hold a.zip.
        waitUntil { (v.recyList.adapter as Home2Adapter).list !== before } // reloaded from the server
        assertEquals(listOf("b.zip"), v.titles)
    }

    @Test
    fun tappingDownloadedZipUnzipsAndShowsIt() {
        login()
        convert("plan.pdf")
        downloads(1).recyList.row("plan.zip").item_layout.performClick()
        val shown = next(home) as ZipShowActivity
        // plan.zip is unzipped into a folder of the same name beside it.
        assertEquals(storage.path + "/baihui/down/plan/", shown.tvPath.text)
        assertEquals(1, shown.recycler.adapter!!.itemCount)
        assertTrue(File(storage, "baihui/down/plan/plan.dwg").isFile)
    }

    @Test
    fun downloadTitledWithoutExtensionOpensInAnotherApp() {
        file("baihui/down/readme")
        val v = files()
        (v.recyList.adapter as Home2Adapter).list = mutableListOf(DownloadListBean.DataBean(title = "readme"))
        v.convert.performClick()
        waitUntil { v.recyList.childCount == 1 }
        v.recyList.row("readme").item_layout.performClick()
        // A title with no extension is not unzipped; it goes out as an ACTION_VIEW intent for
        // another app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun missingFileIsRefused() {
        login()
        convert("a.pdf")
        // The server still lists a.zip, but its local copy is gone.
        File(storage, "baihui/down/a.zip").delete()
        downloads(1).recyList.row("a.zip").item_layout.performClick()
        assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
