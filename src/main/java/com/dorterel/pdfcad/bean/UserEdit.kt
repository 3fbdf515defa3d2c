package com.dorterel.pdfcad.bean

class UserEdit(val status: Int = 0)
