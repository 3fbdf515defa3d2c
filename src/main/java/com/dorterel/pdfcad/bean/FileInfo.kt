package com.dorterel.pdfcad.bean

class FileInfo(
    var fileName: String = "",
    var filePath: String = "",
    var fileSize: Long = 0,
    var time: Long = 0,
    var isSelected: Boolean = false
)
