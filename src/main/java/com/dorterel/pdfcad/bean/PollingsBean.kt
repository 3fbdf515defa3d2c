package com.dorterel.pdfcad.bean

class PollingsBean(val code: Int = 0, val data: List<DataBean> = emptyList()) {
    class DataBean(val state: Int = 0)
}
