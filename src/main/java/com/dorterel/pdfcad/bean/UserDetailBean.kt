package com.dorterel.pdfcad.bean

class UserDetailBean(val status: Int = 0, val data: DataBean? = null) {
    class DataBean(
        val id: Int = 0,
        val name: String? = null,
        val mobile: String? = null,
        val member_time: String? = null,
        val login_num: String? = null,
        val is_tourist: String? = null,
        val token: String? = null
    )
}
