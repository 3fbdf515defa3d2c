package com.dorterel.pdfcad.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorterel.pdfcad.utils.toast

/** Screens set their layout, views, data and first request in this order. */
abstract class BaseActivity : AppCompatActivity() {
    val TAG: String = javaClass.simpleName
    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initData()
        start()
    }

    fun setTop(title: String) {
        this.title = title
    }

    fun showLoading() = showLoadings()

    fun hideLoading() = hideLoadings()

    fun showLoadings(msg: String = "加载中") {
        if (isFinishing) return
        if (loading == null) loading = ProgressDialog(this).apply { setCancelable(false) }
        loading!!.setMessage(msg)
        loading!!.show()
    }

    fun hideLoadings() {
        loading?.dismiss()
    }

    fun showToastFailure(msg: String) = toast(msg)

    inline fun <reified T : android.app.Activity> startActivity(vararg pairs: Pair<String, Any?>) {
        val intent = Intent(this, T::class.java)
        pairs.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value?.toString())
            }
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        hideLoadings()
        super.onDestroy()
    }
}
