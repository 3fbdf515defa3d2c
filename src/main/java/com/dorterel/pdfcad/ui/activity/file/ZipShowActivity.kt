package com.dorterel.pdfcad.ui.activity.file

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.ui.adapter.HomeAdapter
import com.dorterel.pdfcad.utils.FileUtil
import kotlinx.android.synthetic.main.activity_zip_show.*
import java.io.File

/** Lists the files unzipped into the folder of the "path" extra; a tap opens one. */
class ZipShowActivity : BaseActivity() {
    private val adapter = HomeAdapter()

    override fun layoutId() = R.layout.activity_zip_show

    override fun initView() {
        setTop("解压文件")
        val path = intent.getStringExtra("path") ?: ""
        tvPath.text = path
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setList(File(path).walkTopDown().filter { it.isFile }.map { FileUtil.getFileInfoFromFile(it) }.toList())
        adapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
            }
        })
    }

    override fun initData() {}

    override fun start() {}
}
