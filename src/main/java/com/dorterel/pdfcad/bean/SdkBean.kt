package com.dorterel.pdfcad.bean

class SdkBean(val code: Int = 0, val data: DataBean = DataBean()) {
    class DataBean(val file_key: String = "")
}
