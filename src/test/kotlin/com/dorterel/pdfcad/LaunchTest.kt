package com.dorterel.pdfcad

import android.content.DialogInterface
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.guide.SplashActivity
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import com.dorterel.pdfcad.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LaunchTest : AppTest() {
    @Test
    fun privacyAgreedThenLoginThenHome() {
        val splash = launch(SplashActivity::class.java)
        waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = next(splash) as LoginActivity
        login.etPhone.setText("13800000001")
        login.login.performClick()
        assertTrue(next(login) is HomeActivity)
        assertFalse(SaveUtil.getPrivate())
    }
}
