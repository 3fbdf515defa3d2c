// Stand-in for the PhotoPick library (not served by any registry here): only the members the app calls.
package com.rain.crow

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

@SuppressLint("StaticFieldLeak") // holds the application context only
object PhotoPick {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun toast(msg: String) {
        val ctx = appContext ?: return
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }
}
