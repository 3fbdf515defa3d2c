package com.dorterel.pdfcad.bean

class DownloadListBean(val status: Int = 0, val data: MutableList<DataBean>? = null) {
    class DataBean(val id: Int = 0, val title: String = "", val url: String = "")
}
