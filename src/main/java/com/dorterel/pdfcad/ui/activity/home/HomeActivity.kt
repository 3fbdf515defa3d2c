package com.dorterel.pdfcad.ui.activity.home

import androidx.fragment.app.Fragment
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.utils.click
import kotlinx.android.synthetic.main.activity_home.*

/** The main screen: conversions (Home1Fragment), my files (Home2Fragment) and the user page. */
class HomeActivity : BaseActivity() {
    private val home1 = Home1Fragment.newInstance()
    private val home2 = Home2Fragment.newInstance()

    override fun layoutId() = R.layout.activity_home

    override fun initView() {
        setTop(getString(R.string.app_name))
        supportFragmentManager.beginTransaction().add(R.id.container, home1).add(R.id.container, home2)
            .hide(home2).commit()
        tabHome.click { show(home1, home2) }
        tabFiles.click { show(home2, home1) }
        tabMine.click { startActivity<InformationActivity>() }
    }

    private fun show(shown: Fragment, hidden: Fragment) {
        supportFragmentManager.beginTransaction().show(shown).hide(hidden).commit()
    }

    override fun initData() {}

    override fun start() {}
}
