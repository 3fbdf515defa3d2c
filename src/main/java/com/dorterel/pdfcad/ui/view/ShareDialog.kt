package com.dorterel.pdfcad.ui.view

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File

/** Hands a converted file's link, or the file itself, to the system's share sheet. */
class ShareDialog(private val activity: Activity) {
    private var url = ""
    private var title = ""
    private var path = ""
    private var linkOnly = false

    fun builder(url: String, title: String, path: String, linkOnly: Boolean) = apply {
        this.url = url
        this.title = title
        this.path = path
        this.linkOnly = linkOnly
    }

    fun show() {
        val items = if (linkOnly || path.isEmpty()) arrayOf("分享链接") else arrayOf("分享链接", "分享文件")
        AlertDialog.Builder(activity)
            .setTitle("分享：$title")
            .setItems(items) { _, which ->
                val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, title)
                if (which == 0) {
                    intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                } else {
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(path))
                    intent.setType("*/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(Intent.createChooser(intent, "分享到"))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
