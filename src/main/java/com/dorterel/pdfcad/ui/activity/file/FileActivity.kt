/*
 * Lets the user pick one file of a requested kind and hands it to a conversion screen. initData
 * reads the "file" and "img" extras and asks for storage access. Once access is granted, it fills
 * imageData from the MediaStore images table, or fills fileList from a MediaStore files query
 * filtered by extension, and gives that list to mAdapter. initView wires the screen: tapping a row
 * marks it selected and stores its index in num, typing filters names into fileData, and the
 * download button sends the selected item on through initClick. shownData names the list the
 * adapter currently shows, so num is always read against it.
 */
package com.dorterel.pdfcad.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.ui.adapter.HomeAdapter
import com.dorterel.pdfcad.utils.BooleanUtil
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import com.dorterel.pdfcad.utils.toast
import kotlinx.android.synthetic.main.activity_file.*
import java.io.File

class FileActivity : BaseActivity() {
    /**
     * imageData is filled by getImages from the images table. Every document kind is collected
     * into the shared fileList, not into these per-kind lists.
     */
    private val imageData: ArrayList<FileInfo> = ArrayList()
    private val wordData: ArrayList<FileInfo> = ArrayList()
    private val xlsData: ArrayList<FileInfo> = ArrayList()
    private val pptData: ArrayList<FileInfo> = ArrayList()
    private val pdfData: ArrayList<FileInfo> = ArrayList()
    private val cadData: ArrayList<FileInfo> = ArrayList()
    private val txtData: ArrayList<FileInfo> = ArrayList()
    private val zipData: ArrayList<FileInfo> = ArrayList()
    private val wpsData: ArrayList<FileInfo> = ArrayList()
    private val xpsData: ArrayList<FileInfo> = ArrayList()
    private val bookData: ArrayList<FileInfo> = ArrayList()
    private val bookData2: ArrayList<FileInfo> = ArrayList()
    private val bookData3: ArrayList<FileInfo> = ArrayList()
    private val videoData: ArrayList<FileInfo> = ArrayList()
    /**
     * wxData and qqData collect files that initFile finds under the fixed paths below. The
     * download button reads them when state is 1 or 2.
     */
    private val wxData: ArrayList<FileInfo> = ArrayList()
    private val qqData: ArrayList<FileInfo> = ArrayList()
    /**
     * getDocumentData appends every row of its query here, in the order the provider returns them.
     */
    private val fileList: ArrayList<FileInfo> = ArrayList()
    // The list the adapter shows: fileList (imageData for images), or fileData after a search.
    private var shownData: ArrayList<FileInfo> = fileList
    /**
     * Each path is built from the external storage root. initFile scans wxPath together with
     * wxOldPath, and qqPath together with qqOldPath, once for each suffix.
     */
    var wxOldPath =
        Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    /**
     * Holds the search results and is rebuilt from scratch on every text change in etContent.
     */
    private val fileData: ArrayList<FileInfo> = ArrayList()
    private val wxFileData: ArrayList<FileInfo> = ArrayList()
    private val qqFileData: ArrayList<FileInfo> = ArrayList()
    private var mAdapter = HomeAdapter()
    private var wxAdapter = HomeAdapter()
    private var qqAdapter = HomeAdapter()
    /**
     * Chooses which list the download button reads from: 0 reads shownData at num, 1 reads wxData
     * at wxNum, and 2 reads qqData at qqNum.
     */
    private var state: Int = 0
    /**
     * Holds the index of the selected row in shownData, or -1 when nothing is selected. wxNum and
     * qqNum play the same role for wxData and qqData.
     */
    private var num = -1
    private var qqNum = -1
    private var wxNum = -1
    /**
     * Holds the "img" extra, or stays empty when the extra is absent. It is forwarded only for the
     * four CAD-to-image choices in initClick.
     */
    private var img = ""
    private lateinit var intents: Intent
    /**
     * Holds the "file" extra, which picks both the query and the list that is shown. A null or
     * unrecognised value matches no branch, so the list stays empty.
     */
    private var fileType: String? = null
    private var permissionFlag = true
    /**
     * The request code that onRequestPermissionsResult compares incoming results against.
     */
    private var PERMISSION_STATUS = 0

    /**
     * A message with what == 1 reruns initData, which repeats the permission request and the media
     * query.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending what == 1 message so that initData cannot run after the activity is
        // gone.
        handler.removeMessages(1)
    }

    override fun initData() {
        intent?.let {
            fileType = it.getStringExtra("file")
            it.getStringExtra("img")?.let { extra -> img = extra }
        }
        showLoading()

        // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions. The queries and list binding
        // below run only when the grant callback reports all of the requested permissions as
        // granted.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        // Maps fileType to a getDocumentData selector, from word as 1 up to video
                        // as 13, while "img" reads the images table instead. For example, "pdf"
                        // gives 4, which queries paths ending in .pdf.
                        when (fileType) {
                            "img" -> {
                                getImages()
                            }
                            "word" -> {
                                getDocumentData(1)
                            }
                            "xls" -> {
                                getDocumentData(2)
                            }
                            "ppt" -> {
                                getDocumentData(3)
                            }
                            "pdf" -> {
                                getDocumentData(4)
                            }
                            "cad" -> {
                                getDocumentData(5)
                            }
                            "txt" -> {
                                getDocumentData(6)
                            }
                            "zip" -> {
                                getDocumentData(7)
                            }
                            "wps" -> {
                                getDocumentData(8)
                            }
                            "xps" -> {
                                getDocumentData(9)
                            }
                            "book1" -> {
                                getDocumentData(10)
                            }
                            "book2" -> {
                                getDocumentData(11)
                            }
                            "book3" -> {
                                getDocumentData(12)
                            }
                            "video" -> {
                                getDocumentData(13)
                            }
                        }

                        // Images are shown from imageData with the adapter's boolean flag set.
                        // Every document kind is shown from fileList.
                        when (fileType) {
                            "img" -> {
                                shownData = imageData
                                mAdapter.setList(imageData)
                                mAdapter.setBoolean(true)
                            }
                            "word" -> {
                                mAdapter.setList(fileList)
                            }
                            "xls" -> {
                                mAdapter.setList(fileList)
                            }
                            "ppt" -> {
                                mAdapter.setList(fileList)
                            }
                            "pdf" -> {
                                mAdapter.setList(fileList)
                            }
                            "cad" -> {
                                mAdapter.setList(fileList)
                            }
                            "txt" -> {
                                mAdapter.setList(fileList)
                            }
                            "zip" -> {
                                mAdapter.setList(fileList)
                            }
                            "wps" -> {
                                mAdapter.setList(fileList)
                            }
                            "xps" -> {
                                mAdapter.setList(fileList)
                            }
                            "book1" -> {
                                mAdapter.setList(fileList)
                            }
                            "book2" -> {
                                mAdapter.setList(fileList)
                            }
                            "book3" -> {
                                mAdapter.setList(fileList)
                            }
                            "video" -> {
                                mAdapter.setList(fileList)
                            }
                        }
                    }

                    // Hides the loader after the lists are bound, and also when all is false and
                    // nothing was loaded.
                    hideLoading()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never is true when the permission is permanently denied. In that case the
                    // system settings page for this app is opened as well as showing the toast.
                    if (never) {
                        toast("请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@FileActivity, permissions)
                    } else {
                        toast("请打开存储权限")
                    }
                    hideLoading()
                }
            })
        hideLoading()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Maps fileType to one or two extensions and calls initFile once for each, matching the
     * extension sets used by getDocumentData. For example, "book2" scans for txt and then pdf.
     * "img" and "video" match no branch, so nothing is scanned for them.
     */
    fun initFileType() {
        when (fileType) {
            "word" -> {
                initFile("docx")
                initFile("doc")
            }
            "xls" -> {
                initFile("xls")
                initFile("xlsx")
            }
            "ppt" -> {
                initFile("ppt")
                initFile("pptx")
            }
            "pdf" -> {
                initFile("pdf")
            }
            "cad" -> {
                initFile("dwg")
                initFile("dxf")
            }
            "txt" -> {
                initFile("txt")
            }
            "zip" -> {
                initFile("zip")
            }
            "wps" -> {
                initFile("wps")
            }
            "xps" -> {
                initFile("xps")
            }
            "book1" -> {
                initFile("docx")
                initFile("pdf")
            }
            "book2" -> {
                initFile("txt")
                initFile("pdf")
            }
            "book3" -> {
                initFile("docx")
                initFile("txt")
            }
        }
    }

    /**
     * For the given suffix, asks BooleanUtil.getFilesAllName for matching names under each path
     * and skips any null result. Each name is turned into a FileInfo and appended, files from the
     * newer path before those from the old path. Calls accumulate, so "docx" followed by "doc"
     * leaves both sets in one list. setList is called again after each suffix with the same
     * growing list.
     */
    private fun initFile(suffix: String) {
        val wxOldFiles = BooleanUtil.getFilesAllName(wxOldPath, suffix)
        val wxFiles = BooleanUtil.getFilesAllName(wxPath, suffix)
        wxFiles?.forEach {
            wxData.add(FileUtil.getFileInfoFromFile(File(it)))
        }
        wxOldFiles?.forEach {
            wxData.add(FileUtil.getFileInfoFromFile(File(it)))
        }
        wxAdapter.setList(wxData)
        val qqOldFiles = BooleanUtil.getFilesAllName(qqOldPath, suffix)
        val qqFiles = BooleanUtil.getFilesAllName(qqPath, suffix)
        qqFiles?.forEach {
            qqData.add(FileUtil.getFileInfoFromFile(File(it)))
        }
        qqOldFiles?.forEach {
            qqData.add(FileUtil.getFileInfoFromFile(File(it)))
        }
        qqAdapter.setList(qqData)

    }

    /**
     * Chooses the target screen from the text of SaveUtil.sdkType. The chosen item is sent as Gson
     * JSON under "file" and data is sent under "isPhoto". finish() then removes this picker, so
     * going back skips it.
     */
    private fun initClick(pos: Int, item: FileInfo, data: Boolean) {
        // For example, "PDF转CAD" opens PDF2CADActivity, while "CAD转PNG" opens Cad2ImgActivity and
        // also passes img. Most of the other conversion names share FileUploadActivity.
        when (SaveUtil.sdkType.toString()) {
            "电子书转PDF", "PDF转Word", "Word转PDF", "WPS转PDF", "XPS转PDF", "TXT转PDF", "PPT转PDF",
            "PDF转PPT", "PDF转Html", "Excel转PDF", "PDF转Excel", "PDF图片获取", "PDF转TXT", "CAD转PDF",
            "CAD转DWF", "电子书转TXT", "电子书转Word" -> {
                intents = Intent(this@FileActivity, FileUploadActivity::class.java)
            }
            "PDF转CAD" -> {
                intents = Intent(this@FileActivity, PDF2CADActivity::class.java)
            }
            "CAD转图片" -> {
                intents = Intent(this@FileActivity, Cad2ImgActivity::class.java)
            }
            "CAD转JPG", "CAD转PNG", "CAD转BMP", "CAD转WMF" -> {
                intents = Intent(this@FileActivity, Cad2ImgActivity::class.java)
                intents.putExtra("img", img)
            }
            "CAD版本转换" -> {
                intents = Intent(this@FileActivity, CadActivity::class.java)
            }
        }
        // These extras are added for every branch. A FileInfo is read back from the "file" JSON by
        // the receiving screen.
        intents.putExtra("file", Gson().toJson(item))
        intents.putExtra("isPhoto", data)
        startActivity(intents)
        finish()
    }

    override fun initView() {
        setTop("文件选择")
        recycler.layoutManager = LinearLayoutManager(this@FileActivity)
        recycler.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Keeps a single selection. If nothing was selected, or the same row is tapped
                // again, the row is simply marked. Otherwise the previous row is unmarked first.
                // For example, with num at 2, tapping row 5 sets row 2 false, sets row 5 true and
                // moves num to 5.
                if (num == -1 || num == pos) {
                    shownData[pos].isSelected = true
                } else {
                    shownData[num].isSelected = false
                    shownData[pos].isSelected = true
                }
                num = pos
                // Redraws every row so that both the old and the new selection repaint.
                mAdapter.notifyDataSetChanged()
            }
        })
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit clears the selection and rebuilds fileData from fileList, or imageData
                // for images. The match is case-sensitive, and an empty query matches every name.
                if (num != -1) shownData[num].isSelected = false
                num = -1
                fileData.clear()
                (if (fileType == "img") imageData else fileList).forEach {
                    // 文件名包含输入内容的加入筛选结果
                    if (it.fileName.contains(s!!)) {
                        fileData.add(it)
                    }
                }
                // shownData has to switch to fileData before the next tap, because tap positions
                // now index the filtered list. For example, the query "a" over names ab, cd and ba
                // gives fileData [ab, ba], so position 1 is ba.
                shownData = fileData
                mAdapter.setList(fileData)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // When nothing is selected in the active list, a toast asks the user to choose a file.
        // Every branch passes false as the isPhoto value.
        download.click {
            when (state) {
                0 -> {
                    if (num != -1) {
                        initClick(num, shownData[num], false)
                    } else {
                        toast("请选择文件")
                    }
                }
                1 -> {
                    if (wxNum != -1) {
                        initClick(wxNum, wxData[wxNum], false)
                    } else {
                        toast("请选择文件")
                    }
                }
                2 -> {
                    if (qqNum != -1) {
                        initClick(qqNum, qqData[qqNum], false)
                    } else {
                        toast("请选择文件")
                    }
                }
            }
        }
    }

    /**
     * Queries every image in the external MediaStore, newest modified first. Only the DATA column
     * is read; each path becomes a FileInfo through FileUtil and is appended to imageData.
     */
    fun getImages() {
        val projection = arrayOf<String>(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
        )
        val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        // A null cursor from the query throws here. Otherwise rows are read until moveToNext
        // returns false, and the cursor is closed afterwards.
        while (cursor!!.moveToNext()) {
            val path: String = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(fileInfoFromFile)
        }
        cursor.close()
    }

    /**
     * Builds a selection that matches the end of the DATA path, so only the extension is checked.
     * Because SQLite LIKE ignores ASCII case, ".PDF" also matches. For example, selectType 2 gives
     * "(_data LIKE '%.xls' or _data LIKE '%.xlsx')".
     */
    fun getDocumentData(selectType: Int) {
        val projection = arrayOf<String>(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        )
        val selection = when (selectType) {
            1 -> { // 文档
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.doc' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.docx')")
            }
            2 -> { // xls或者xlsx
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.xls' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.xlsx')")
            }
            3 -> { // ppt或者pptx
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.ppt' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.pptx')")
            }
            4 -> { // pdf
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.pdf')")
            }
            5 -> { // dwg或者dxf
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.dwg' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.dxf')")
            }
            6 -> { // txt
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.txt')")
            }
            7 -> { // zip
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.zip')")
            }
            8 -> { // wps
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.wps')")
            }
            9 -> { // xps
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.xps')")
            }
            10 -> { // 电子书
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.docx' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.pdf')")
            }
            11 -> { // 电子书
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.txt' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.pdf')")
            }
            12 -> { // 电子书
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.txt' or "
                        + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.docx')")
            }
            13 -> { // video
                ("(" + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.mp4')")
            }
            else -> ""
        }
        // Queries the external files table with no selection arguments and no sort order, so rows
        // come back in the provider's default order.
        val cursor = contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                null,
                null
        )
        // Throws if the cursor has no DATA column. A null cursor fails on the non-null assertion
        // first.
        val data = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        while (cursor.moveToNext()) {
            val path = cursor.getString(data)
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            fileList.add(fileInfoFromFile)
        }
        cursor.close()
    }

    /**
     * Sets permissionFlag to true only when the request code matches and the results at indexes 0
     * through 4 are all granted. Any other outcome leaves the flag unchanged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED)
            ) {
                permissionFlag = true
            }
        }
    }

    override fun layoutId() = R.layout.activity_file

    override fun start() {
    }
}
