package com.dorterel.pdfcad.ui.view

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/** A dialog with one text field; confirming hands the field to the listener. */
class ActionConfirmEditTextDialog(private val context: Context) {
    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    private val etContent = EditText(context)
    private var confirmText = "确定"
    private var cancelText = "取消"
    private var listener: OnClickListener? = null

    fun setContentHint(hint: String) = apply { etContent.hint = hint }

    fun setConfirmText(text: String) = apply { confirmText = text }

    fun setCancelText(text: String) = apply { cancelText = text }

    fun setOnClickListener(listener: OnClickListener) = apply { this.listener = listener }

    fun show() {
        AlertDialog.Builder(context)
            .setView(etContent)
            .setPositiveButton(confirmText) { _, _ -> listener?.onClick(etContent) }
            .setNegativeButton(cancelText, null)
            .show()
    }
}
