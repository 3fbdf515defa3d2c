/*
 * Shows one file passed in the intent as JSON, with its name, size and icon, plus a single action
 * button and a share button. What the action button does depends on the "type" extra. initView
 * sets isFile and mPath, and the click handler reads them. For "zip", the button extracts the
 * archive into a folder named after the file and opens ZipShowActivity on that folder. Other files
 * open through FileUtil.openFileByPath or in WebViewActivity, depending on their extension and
 * SaveUtil.qbSdk.
 */
package com.dorterel.pdfcad.ui.activity.file

import android.os.Environment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.ui.view.ShareDialog
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.Logger
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.ZipUtils
import com.dorterel.pdfcad.utils.click
import com.dorterel.pdfcad.utils.toast
import kotlinx.android.synthetic.main.activity_file_show.*
import java.io.IOException

class FileZipActivity : BaseActivity() {

    /**
     * Only the value "zip" is checked. Any other value is treated as a file to preview.
     */
    private var type = ""
    private lateinit var fileInfo: FileInfo
    // 0: archive not yet extracted, 1: archive extracted, 2: plain file to preview
    private var isFile = 0
    /**
     * Holds the raw JSON from the "file" extra, which is parsed into fileInfo. fileInfo is
     * serialized with Gson again when it is handed to WebViewActivity.
     */
    private var fileJson: String? = null
    private var isPhoto: Boolean = false
    private var handleType = "pdf2cad"
    private var path: String = "https://downloads.example/temp/archive.zip"
    /**
     * The extraction target folder. It is set only for archives and stays empty for other files.
     */
    private var mPath: String = ""

    override fun layoutId(): Int = R.layout.activity_file_show
    override fun start() {

    }

    override fun initView() {
        setTop(SaveUtil.sdkType.toString())
        if (null != intent) {
            fileJson = intent.getStringExtra("file")
            // The "path" extra is passed unchanged as the first argument to the ShareDialog
            // builder.
            path = intent.getStringExtra("path")!!
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            type = intent.getStringExtra("type")!!
            // This flag chooses the icon: Glide loads the file itself for photos, falling back to
            // a drawable on error, or a type icon from FileUtil for other files.
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            if (type == "zip") {
                // Extraction goes to a folder named after the text before the last dot, so
                // "a.b.zip" extracts to ".../down/a.b/".
                mPath = Environment.getExternalStorageDirectory().path + "/baihui/down/" +
                        fileInfo.fileName.substringBeforeLast(".") + "/"
                isFile = 0
                download.text = "开始解压"
            } else {

                isFile = 2
                download.text = "点击预览"
                if (isPhoto) {
                    Glide.with(this)
                        .load(fileInfo.filePath)
                        .error(R.drawable.image)
                        .into(file_icon)

                } else {
                    Glide.with(this)
                        .load(FileUtil.getFileTypeImageId(this, fileInfo.filePath))
                        .fitCenter()
                        .into(file_icon)
                }
            }

            file_name.text = fileInfo.fileName
            file_size.text = FileUtil.formatFileSize(fileInfo.fileSize)
        }

        // Overwrites the default value from SaveUtil on every initView.
        handleType = SaveUtil.sdkHandleType.toString()
        share.visibility = android.view.View.VISIBLE

        download.click {
            // isFile is set to 1 after the first tap unless the unzip threw, so a later tap goes to
            // ZipShowActivity, or retries after a failure.
            if (isFile == 0) {
                try {
                    // ZipUtils.unzipFile writes the archive at fileInfo.filePath into mPath. Only
                    // a true result launches the viewer.
                    if (ZipUtils.unzipFile(fileInfo.filePath, mPath)) {
                        toast(this, "解压完成")
                        download.text = "解压完成"
                        startActivity<ZipShowActivity>(
                            "path" to mPath
                        )
                        // Closes this screen once ZipShowActivity has the extracted folder, so
                        // Back skips this page.
                        finish()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    toast(this, "解压失败")
                    return@click
                }
                isFile = 1
            } else if (isFile == 1) {
                startActivity<ZipShowActivity>(
                    "path" to mPath
                )
            } else if (isFile == 2) {
                // The extension is everything after the last dot, so "plan.v2.dwg" yields "dwg".
                val type =
                    fileInfo.fileName.substringAfterLast(".")
                // The extension cases dwg, dxf, dwf, tif, emf and gif all go straight to the same
                // system opener as the fallback branch.
                when {
                    type == "dwg" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    type == "dxf" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    type == "dwf" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    type == "tif" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    type == "emf" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    type == "gif" -> {
                        FileUtil.openFileByPath(this, fileInfo.filePath)
                    }
                    else -> {

                        Logger.d(TAG, "initView:++++++++++++ +${SaveUtil.qbSdk}")
                        // When SaveUtil.qbSdk is true, every remaining extension uses
                        // WebViewActivity. Otherwise only the listed image types and pdf do. For
                        // example, "docx" with qbSdk false goes to openFileByPath.
                        if (SaveUtil.qbSdk || type == "jpg" || type == "jpeg" || type == "png" ||
                            type == "bmp" || type == "wmf" || type == "pdf"
                        ) {
                            startActivity<WebViewActivity>(
                                "file" to Gson().toJson(fileInfo)
                            )
                        } else {
                            FileUtil.openFileByPath(this, fileInfo.filePath)
                        }
                    }
                }
            }
        }

        share.click {
            // The share dialog is built from the path extra and fileInfo's name and path, with
            // false as the last builder argument.
            ShareDialog(this@FileZipActivity)
                .builder(path, fileInfo.fileName, fileInfo.filePath, false)
                .show()
        }

    }

    override fun initData() {

    }

}
