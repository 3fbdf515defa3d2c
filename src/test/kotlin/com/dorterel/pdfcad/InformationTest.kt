/*
 * Tests InformationActivity, opened from HomeActivity's tabMine after a sign-in: the details it
 * loads, renaming through a dialog, and logout. info waits until the phone text is set, which
 * marks the details answer as arrived. rename types into the dialog's first focusable EditText,
 * confirms, and runs the main looper.
 */
package com.dorterel.pdfcad

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.ui.activity.home.InformationActivity
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.ZoneId

class InformationTest : AppTest() {
    /** InformationActivity as HomeActivity's tabMine opens it, its details in. */
    fun info(): InformationActivity {
        login()
        val home = launch(HomeActivity::class.java)
        // Clears intents from sign-in and HomeActivity, so next(home) returns the screen that
        // tabMine opens.
        shadowOf(app).clearNextStartedActivities()
        home.tabMine.performClick()
        return (next(home) as InformationActivity).apply { waitUntil { tvPhone.text.isNotEmpty() } }
    }

    fun rename(info: InformationActivity, name: String) {
        info.setName.performClick()
        dialog().window!!.decorView.getFocusables(View.FOCUS_FORWARD).filterIsInstance<EditText>()[0].setText(name)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        // Runs the posted work so the dialog's confirm handling has acted before the test checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun detailsShownForMember() {
        // The membership end is given in epoch seconds for the device's zone, so the shown time
        // matches the local clock reading exactly.
        val end = LocalDateTime.of(2030, 6, 30, 12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        server.setMembership("13800000000", end)
        val info = info()
        // Each test starts a fresh server, where the signed-in user has ID 1.
        assertEquals("用户ID：1", info.tvID.text.toString())
        assertEquals("用户1", info.tvName.text.toString())
        assertEquals("13800000000", info.tvPhone.text.toString())
        assertEquals("会员有效期：2030-06-30 12:00", info.tvTime.text.toString())
    }

    @Test
    fun renameSendsNewNameAndRefusesBlank() {
        val info = info()
        rename(info, "小王")
        waitUntil { info.tvName.text.toString() == "用户名称：小王" }
        rename(info, "   ")
        // A name of only spaces counts as blank and is refused with a toast.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        val again = launch(InformationActivity::class.java)
        waitUntil { again.tvPhone.text.isNotEmpty() }
        // A fresh screen reloads the details, showing that the new name was stored on the server.
        assertEquals("小王", again.tvName.text.toString())
    }

    @Test
    fun logoutEndsSessionAndResetsLabels() {
        val info = info()
        val token = SaveUtil.token
        info.requestLogout.performClick()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertTrue(next(info) is LoginActivity)
        assertNull(SaveUtil.token)
        assertEquals("昵称：暂未登录", info.tvName.text.toString())
        assertEquals("升级VIP，享受更多专属特权", info.tvTime.text.toString())
        // Asks the server for details using the token held before logout.
        var answer: JSONObject? = null
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, JSONObject().put("token", token).toString(),
            object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) { answer = data }
                override fun onError(meg: String?) {}
            })
        waitUntil { answer != null }
        assertEquals(0, answer!!.getInt("status")) // the old token is gone on the server
    }
}
