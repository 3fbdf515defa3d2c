package com.dorterel.pdfcad.bean

/** One entry of a function list: its label. */
class PublicBean(val title: String = "")
