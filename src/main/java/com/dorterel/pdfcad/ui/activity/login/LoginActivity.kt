package com.dorterel.pdfcad.ui.activity.login

import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.UserDetailBean
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

/** Signs in with a mobile number: the one place that stores the token. */
class LoginActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_login

    override fun initView() {
        setTop("登录")
        login.click {
            val mobile = etPhone.text.toString().trim()
            if (mobile.isEmpty()) {
                showToastFailure("请输入手机号")
                return@click
            }
            showLoading()
            val json = JSONObject().put("mobile", mobile).put("app_id", 158)
            OkHttpUtils.getInstance().postJson(ApiConfig.login, json.toString(), object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    hideLoading()
                    val user = Gson().fromJson(data.toString(), UserDetailBean::class.java).data
                    if (user?.token == null) {
                        showToastFailure(data.optString("msg", "登录失败"))
                        return
                    }
                    SaveUtil.token = user.token
                    SaveUtil.memberTime = user.member_time?.toLong() ?: 0
                    SaveUtil.setVipType()
                    startActivity<HomeActivity>()
                    finish()
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    showToastFailure("登录失败")
                }
            })
        }
    }

    override fun initData() {}

    override fun start() {}
}
