package com.dorterel.pdfcad.utils

/** Requests that lead to a file download; they go through the one OkHttpUtils client. */
object DownloadUtils {
    fun getInstance(): OkHttpUtils = OkHttpUtils.getInstance()

    abstract class HttpCallBack : OkHttpUtils.HttpCallBack()
}
