package com.dorterel.pdfcad.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** Epoch milliseconds as "yyyy-MM-dd HH:mm". */
    fun TimeYMDHM(time: String): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time.toLong()))
}
