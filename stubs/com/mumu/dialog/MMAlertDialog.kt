// Stand-in for the MMAlertDialog library (not served by any registry here): only the members the app calls.
package com.mumu.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

object MMAlertDialog {
    // Builds and shows a two-button dialog: negative = cancel, positive = confirm.
    fun showDialog(
        context: Context, title: String, content: String, cancelText: String, confirmText: String,
        cancelable: Boolean, cancelListener: DialogInterface.OnClickListener?,
        confirmListener: DialogInterface.OnClickListener?
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(content)
        .setCancelable(cancelable)
        .setNegativeButton(cancelText, cancelListener)
        .setPositiveButton(confirmText, confirmListener)
        .show()
}
