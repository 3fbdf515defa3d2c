package com.dorterel.pdfcad.ui.activity

import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import kotlinx.android.synthetic.main.activity_vip.*
import standin.billing.Billing

/** The VIP purchase page; opened with the "login" extra, leaving it goes on to HomeActivity. */
class VipActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_vip

    override fun initView() {
        setTop("开通VIP")
        showState()
        pay.click {
            Billing.pay(this, "vip_month") { paid ->
                if (paid) {
                    SaveUtil.memberTime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600
                    SaveUtil.setVipType()
                } else {
                    showToastFailure("支付未完成")
                }
                showState()
            }
        }
        close.click { finish() }
    }

    private fun showState() {
        tvVipState.text = if (SaveUtil.vipType) "已开通VIP" else "当前未开通VIP"
    }

    override fun finish() {
        if (intent.getStringExtra("login") != null) startActivity<HomeActivity>()
        super.finish()
    }

    override fun initData() {}

    override fun start() {}
}
