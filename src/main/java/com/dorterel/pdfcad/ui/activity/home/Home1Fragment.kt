/*
 * Builds the home tab: a vertical list of CAD conversion entries and three fixed buttons for PDF
 * conversions. Every entry checks SaveUtil.vipType. Members open FileActivity with a "file" extra,
 * plus an "img" extra for image targets, and everyone else opens VipActivity. SaveUtil.sdkType
 * records the chosen conversion label. Taps on list entries also request full storage access
 * through XXPermissions before the membership check runs.
 */
package com.dorterel.pdfcad.ui.activity.home

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseFragment
import com.dorterel.pdfcad.bean.PublicBean
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.file.FileActivity
import com.dorterel.pdfcad.ui.adapter.FunctionAdapter
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import com.dorterel.pdfcad.utils.toast
import kotlinx.android.synthetic.main.layout_home_1.*

class Home1Fragment : BaseFragment() {
    companion object {
        /**
         * Returns a new fragment with no arguments; all setup happens in initView.
         */
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    // Of these fields only recommendList and recommendAdapter are read.
    private var intent: Intent? = null
    private var num: Int = 0
    private val recommendList: MutableList<PublicBean> = arrayListOf()
    private val otherList: MutableList<PublicBean> = arrayListOf()
    private val pdfList: MutableList<PublicBean> = arrayListOf()
    private val fileList: MutableList<PublicBean> = arrayListOf()
    private val imgList: MutableList<PublicBean> = arrayListOf()
    private val cadList: MutableList<PublicBean> = arrayListOf()
    private val bookList: MutableList<PublicBean> = arrayListOf()
    private val compressList: MutableList<PublicBean> = arrayListOf()
    private val list: MutableList<PublicBean> = arrayListOf()
    private var recommendAdapter: FunctionAdapter = FunctionAdapter()
    private var path: String = ""
    private var boolean_ = true
    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    // Fills the list, wires the adapter and attaches the three button handlers; runs against views
    // from layout_home_1.
    override fun initView() {
        // The CAD entries: each label is one that initClick knows.
        listOf("CAD转PDF", "CAD转DWF", "CAD转JPG", "CAD转PNG", "CAD转BMP", "CAD转WMF", "PDF转CAD")
            .mapTo(recommendList) { PublicBean(it) }
        recommendRecycler.layoutManager = LinearLayoutManager(activity)
        recommendRecycler.adapter = recommendAdapter
        recommendAdapter.setList(recommendList)
        // Passes the tapped entry's title, which initClick matches exactly against its labels.
        recommendAdapter.setOnItemClickListener { initClick(it.title) }
        functionLayout5.click {
            // Members open FileActivity with file=pdf and "PDF转PPT" as sdkType; the label is
            // stored only for members and only after the screen is started.
            if (SaveUtil.vipType) {
                var intent = Intent(activity, FileActivity::class.java)
                intent.putExtra("file", "pdf")
                startActivity(intent)
                SaveUtil.sdkType = "PDF转PPT"
            } else {
                var intent = Intent(activity, VipActivity::class.java)
                startActivity(intent)
            }

        }
        functionLayout6.setOnClickListener {
            // Same path as functionLayout5, with "PDF转Word" as the label.
            if (SaveUtil.vipType) {
                var intent = Intent(activity, FileActivity::class.java)
                intent.putExtra("file", "pdf")
                startActivity(intent)
                SaveUtil.sdkType = "PDF转Word"
            } else {
                var intent = Intent(activity, VipActivity::class.java)
                startActivity(intent)
            }

        }
        home_top10.setOnClickListener {
            // Here sdkType is set before the membership check, so it changes for non-members as
            // well.
            SaveUtil.sdkType = "PDF转CAD"
            if (SaveUtil.vipType) {
                var intent = Intent(activity, FileActivity::class.java)
                intent.putExtra("file", "pdf")
                startActivity(intent)
            } else {
                var intent = Intent(activity, VipActivity::class.java)
                startActivity(intent)
            }
        }
    }

    // Requests MANAGE_EXTERNAL_STORAGE, then routes by label. Example: "CAD转JPG" gives file=cad
    // and img=jpg. "CAD转PDF" and "CAD转DWF" both give only file=cad, so the stored sdkType is the
    // only thing that tells them apart.
    private fun initClick(content: String) {
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant (all false) does nothing: no screen and no toast.
                    if (all) {
                        if (SaveUtil.vipType) {

                            var intent = Intent(activity, FileActivity::class.java)
                            // A label that matches no branch still starts FileActivity, with no
                            // extras.
                            when (content) {
                                "CAD转BMP" -> {
                                    intent.putExtra("file", "cad")
                                    intent.putExtra("img", "bmp")
                                }
                                "CAD转DWF" -> {
                                    intent.putExtra("file", "cad")
                                }
                                "CAD转JPG" -> {
                                    intent.putExtra("file", "cad")
                                    intent.putExtra("img", "jpg")
                                }
                                "CAD转PDF" -> {
                                    intent.putExtra("file", "cad")
                                }
                                "CAD转PNG" -> {
                                    intent.putExtra("file", "cad")
                                    intent.putExtra("img", "png")
                                }
                                "CAD转WMF" -> {
                                    intent.putExtra("file", "cad")
                                    intent.putExtra("img", "wmf")
                                }
                                "PDF转CAD" -> {
                                    intent.putExtra("file", "pdf")
                                }
                            }

                            startActivity(intent)
                            // Stores the exact tapped label, so it must match the strings that
                            // initView puts in the list.
                            SaveUtil.sdkType = content
                        } else {
                            var intent = Intent(activity, VipActivity::class.java)
                            startActivity(intent)
                        }


                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // A permanent denial also opens the app's permission settings page; a one-time
                    // denial only shows the toast.
                    if (never) {
                        toast(this@Home1Fragment, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(activity, permissions)
                    } else {
                        toast(this@Home1Fragment, "请打开存储权限")
                    }
                }
            })
    }


    override fun initData() {

    }

    override fun start() {

    }


}
