package com.dorterel.pdfcad.ui.activity.file

import android.net.Uri
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.FileInfo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_web_view.*
import java.io.File

/** Shows the file of the "file" extra (a FileInfo as JSON). */
class WebViewActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_web_view

    override fun initView() {
        val fileInfo = Gson().fromJson(intent.getStringExtra("file"), FileInfo::class.java)
        setTop(fileInfo.fileName)
        webView.settings.allowFileAccess = true
        webView.loadUrl(Uri.fromFile(File(fileInfo.filePath)).toString())
    }

    override fun initData() {}

    override fun start() {}
}
