package com.dorterel.pdfcad.bean

class DownloadBean(val status: Int = 0, val data: DataBean = DataBean()) {
    class DataBean(val oss_url: String = "", val oss_name: String = "")
}
