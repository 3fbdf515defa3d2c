package com.dorterel.pdfcad.utils

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

fun View.click(action: (View) -> Unit) = setOnClickListener(action)

@JvmName("showToast")
fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun toast(context: Context?, msg: String) {
    context?.toast(msg)
}

fun toast(fragment: Fragment, msg: String) = toast(fragment.context, msg)

fun isNotNull(value: Any?) = value != null
