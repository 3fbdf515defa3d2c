/*
 * Shows the splash layout, asks the server how long to wait, and after that wait decides which
 * screen comes next. The answer to the wait request goes into a handler post that runs
 * checkServicePrivate. That step either shows the service dialog, sends users with no stored token
 * to login, or asks for channel info. The first channel entry chooses between home and a
 * user-detail request, and that answer chooses between HomeActivity and VipActivity. Most branches
 * start one screen and finish this one, and network errors lead home. The handler is the shared
 * state that onDestroy clears.
 */
package com.dorterel.pdfcad.ui.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.bean.ChannelBean
import com.dorterel.pdfcad.bean.UserDetailBean
import com.dorterel.pdfcad.bean.VipSetBean
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.home.HomeActivity
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import com.dorterel.pdfcad.ui.view.ServiceDialog
import com.dorterel.pdfcad.utils.APKVersionCodeUtils
import com.dorterel.pdfcad.utils.Logger
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.isNotNull
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Created while the activity is being built on the main thread, so posts run on the main
     * looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Starts the chain; nothing else happens on this screen until getTime's request answers.
        getTime()
    }

    override fun onDestroy() {
        // Drops a pending delay so nothing opens from a screen that is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Posts the fixed app_id to requestOpenTime and turns the returned open_time from seconds into
     * a delay in milliseconds before checkServicePrivate runs.
     */
    private fun getTime() {
        var json = JSONObject()
        json.put("app_id", 158)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime,
            json.toString(),
            object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("", "getTime++++++++++++++++++++++" + data)
                    // The response is parsed as VipSetBean.DataBeanX only to read data.open_time.
                    var bean = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
                    var time = 3000;
                    if (null != bean.data) {
                        // Example: open_time 2 gives a delay of 2000 ms; a missing data object
                        // keeps the 3000 ms default.
                        time = bean.data.open_time * 1000
                    }
                    // The delay runs on the screen's handler, which onDestroy clears.
                    handler.postDelayed(Runnable {
                        checkServicePrivate()
                    }, time.toLong())

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:" + meg)
                    // A failed request still leaves the splash, after the same 3000 ms default
                    // that a missing data object gives.
                    intentTime()
                }
            })
    }

    /**
     * Fallback for a failed time request: schedules checkServicePrivate on the same handler after
     * a fixed 3000 ms.
     */
    private fun intentTime() {
        handler.postDelayed(Runnable {
            checkServicePrivate()
        }, 3000)
    }

    /**
     * Routing gate that runs after the delay: the service dialog comes first, then the token
     * check.
     */
    private fun checkServicePrivate() {
        // An answer that came after the user left posts a delay that onDestroy could not drop.
        if (isDestroyed) return
        // The dialog is shown while getPrivate() is true; agreeing stores false, so it is not
        // shown again.
        if (SaveUtil.getPrivate()) {
            ServiceDialog(this@SplashActivity).builder()
                // 同意按钮被点击了
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                    override fun onItemClick() {
                        SaveUtil.setPrivate(false)
                        // After agreeing, the user always goes to login, even when a token is
                        // already stored.
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        finish()
                    }
                })
                // 取消按钮被点击了
                .setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                    override fun onCancelClick() {
                        // Cancelling closes the splash without opening another screen.
                        finish()
                    }
                }).show()

        } else {
            // token为空 说明从未登录过
            if (isNotNull(SaveUtil.token)) {
                // With a stored token, the channel answer chooses the next screen; without one,
                // the user goes to login.
                requestChannel()
            } else {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }
    }

    private fun gotoHome() {
        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
        finish()
    }

    /**
     * Decides between VipActivity and HomeActivity from the user's details. statusNum comes from
     * the first channel entry and is the highest login_num that still shows the VIP screen.
     * Example: with statusNum 3, member_time null, login_num "2" and is_tourist "0", the user gets
     * VipActivity; with login_num "4", or with is_tourist "1", the user goes home.
     */
    private fun requestUserDetail(statusNum: Int) {
        // 1. 上送参数
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + json)
        // 2. 发起网络请求
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情+++++++++++++++ data:" + data)
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // With no data object, there are no details to check, so the user goes home.
                    if (bean.data == null) {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                        return
                    }
                    // Any member_time value sends the user home, whatever the login count.
                    if (bean.data.member_time != null) {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        if ((bean.data.login_num!!.toInt() <= statusNum) && bean.data.is_tourist != "1") {
                            val intent = Intent(this@SplashActivity, VipActivity::class.java)
                            // VipActivity is opened with the extra login=login.
                            intent.putExtra("login", "login")
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                // A failed detail request sends the user home rather than keeping them on the
                // splash.
                override fun onError(meg: String?) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * Sends the token, the fixed app_id and the build flavor from APKVersionCodeUtils.getFlavor();
     * the first returned entry's status chooses the route.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 158)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "获取支付信息+++++ json:" + json)
        // 2. 发起网络请求
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:" + data)
                    var bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // A missing or empty data list sends the user home.
                    if (bean.data == null || bean.data.isEmpty()) {
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        // Only the first channel entry is read. A status other than 1 goes home.
                        when (bean.data.get(0).status) {
                            -1 -> {
                                val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                            1 -> {
                                // The entry's statusNum becomes the login-count limit in
                                // requestUserDetail.
                                requestUserDetail(bean.data.get(0).statusNum)
                            }
                            else -> gotoHome()
                        }
                    }
                }

                override fun onError(meg: String?) {
                    // A failed channel request also goes home.
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }
}
