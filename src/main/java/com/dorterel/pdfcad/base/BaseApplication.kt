package com.dorterel.pdfcad.base

import android.app.Application
import com.rain.crow.PhotoPick

class BaseApplication : Application() {
    companion object {
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        PhotoPick.init(this)
    }
}
