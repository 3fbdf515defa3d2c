package com.dorterel.pdfcad.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Fragments set their layout, views, data and first request in this order. */
abstract class BaseFragment : Fragment() {
    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        start()
    }

    fun showLoading(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        loading = ProgressDialog(activity).apply {
            setMessage("加载中")
            show()
        }
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }
}
