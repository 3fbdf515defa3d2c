/*
 * Tests the launch path from SplashActivity: the privacy dialog on first start, then routing by
 * token and channel to LoginActivity, VipActivity or HomeActivity. It also covers the sign-in
 * field check and the purchase flow on VipActivity. The server's channels and setMembership set up
 * each routing case, and SaveUtil.setPrivate(false) skips the dialog. One test reads the splash
 * screen's private handler to check that leaving early opens nothing.
 */
package com.dorterel.pdfcad

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.guide.SplashActivity
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import com.dorterel.pdfcad.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_vip.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.billing.Billing
import java.time.Duration

class LaunchTest : AppTest() {
    private fun splashDialog(): SplashActivity {
        val splash = launch(SplashActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        return splash
    }

    @Test
    fun privacyAgreedThenLoginThenHomeAndNoDialogAgain() {
        val splash = splashDialog()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = next(splash) as LoginActivity
        login.etPhone.setText("13800000001")
        login.login.performClick()
        assertTrue(next(login) is HomeActivity)
        // Clears the remembered latest dialog, so the null check below sees only a dialog from the
        // second start.
        ShadowDialog.reset()
        // agreed once: the token route runs, channel "official" asks for the VIP page
        val again = launch(SplashActivity::class.java)
        assertTrue(next(again) is VipActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun privacyDeclinedClosesTheApp() {
        val splash = splashDialog()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { splash.isFinishing }
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun tokenChannelRoutesToVipPageOrHome() {
        SaveUtil.setPrivate(false)
        // With no token yet, the splash screen sends the user to sign in.
        assertTrue(next(launch(SplashActivity::class.java)) is LoginActivity)
        login("13800000002")
        val vip = next(launch(SplashActivity::class.java)) as VipActivity
        // This extra tells the VIP page it was reached by the token route.
        assertEquals("login", vip.intent.getStringExtra("login"))
        vip.close.performClick()
        assertTrue(next(vip) is HomeActivity)
        // a member, or one past the channel's login count, goes home
        server.setMembership("13800000002", System.currentTimeMillis() / 1000 + 3600)
        assertTrue(next(launch(SplashActivity::class.java)) is HomeActivity)
        server.setMembership("13800000002", null)
        // Three more sign-ins on top of the one above push the count past the channel's limit.
        repeat(3) { login("13800000002") }
        assertTrue(next(launch(SplashActivity::class.java)) is HomeActivity)
    }

    @Test
    fun channelStatusZeroOrNoChannelGoesHome() {
        SaveUtil.setPrivate(false)
        login()
        // A channel entry with status 0 routes home, as does having no entry for the channel at
        // all.
        server.channels["official"] = 0 to 0
        assertTrue(next(launch(SplashActivity::class.java)) is HomeActivity)
        server.channels.clear()
        assertTrue(next(launch(SplashActivity::class.java)) is HomeActivity)
    }

    @Test
    fun leavingBeforeOrDuringTheDelayOpensNothing() {
        val looper = shadowOf(Looper.getMainLooper())
        // handler is private, so it is read by reflection to see when the server's answer is
        // queued.
        val handler = SplashActivity::class.java.getDeclaredField("handler").apply { isAccessible = true }
        for (leaveFirst in listOf(true, false)) {
            // nothing runs the looper between create and destroy, so leaving first beats the answer
            val splash = Robolectric.buildActivity(SplashActivity::class.java).create()
            // In the first round the screen is destroyed before the answer is queued; in the
            // second, after it is queued but before the looper runs it.
            if (leaveFirst) splash.destroy()
            waitUntil { (handler.get(splash.get()) as Handler).hasMessages(0) } // the open-time answer is in
            if (!leaveFirst) splash.destroy()
            // Five seconds of looper time covers any delayed step; in neither case may a dialog
            // show or a screen start.
            looper.idleFor(Duration.ofSeconds(5))
            assertNull(ShadowDialog.getLatestDialog())
            assertNull(shadowOf(splash.get()).nextStartedActivity)
        }
    }

    @Test
    fun loginRefusesAnEmptyField() {
        val login = launch(LoginActivity::class.java)
        login.login.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        // The refused sign-in sent no request, so no token was stored.
        assertNull(SaveUtil.token)
    }

    @Test
    fun purchaseAnsweredUnpaidLeavesVipOff() {
        val vip = launch(VipActivity::class.java)
        vip.pay.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // An unpaid answer leaves SaveUtil's VIP flag off and the state label at "not a VIP".
        assertFalse(SaveUtil.vipType)
        assertEquals("当前未开通VIP", vip.tvVipState.text)
        // Billing.answerPaid is shared state, so it is set back to false afterwards for later
        // tests.
        Billing.answerPaid = true
        vip.pay.performClick()
        waitUntil { SaveUtil.vipType }
        Billing.answerPaid = false
        assertEquals("已开通VIP", vip.tvVipState.text)
    }
}
