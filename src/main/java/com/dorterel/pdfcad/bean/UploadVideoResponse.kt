package com.dorterel.pdfcad.bean

class UploadVideoResponse(val status: Int = 0)
