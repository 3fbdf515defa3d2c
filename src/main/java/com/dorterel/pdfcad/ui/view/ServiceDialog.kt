package com.dorterel.pdfcad.ui.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** The service agreement and privacy policy, to be agreed before first use. */
class ServiceDialog(private val activity: Activity) {
    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    private var agreeListener: OnClickItemListener? = null
    private var cancelListener: OnCancelClickListener? = null

    fun builder() = this

    fun setOnClickItemListener(listener: OnClickItemListener) = apply { agreeListener = listener }

    fun setOnCancelListener(listener: OnCancelClickListener) = apply { cancelListener = listener }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("服务协议和隐私政策")
            .setMessage("请您务必审慎阅读、充分理解《服务协议》和《隐私政策》各条款。点击“同意”即表示您已阅读并同意全部条款。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> agreeListener?.onItemClick() }
            .setNegativeButton("不同意") { _, _ -> cancelListener?.onCancelClick() }
            .show()
    }
}
