/*
 * Shows the signed-in user's profile, lets the user rename the account, and lets the user
 * deregister it, with each action sent as a JSON POST carrying the stored token. start() runs on
 * every resume and fills the ID, name, phone and membership labels from the detail response. It
 * also stores the returned id in userId, which requestLogout later sends. editName and
 * requestLogout are started from dialogs built in initView. Each one rewrites labels only when the
 * parsed status is 1.
 */
package com.dorterel.pdfcad.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.UserDetailBean
import com.dorterel.pdfcad.bean.UserEdit
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.login.LoginActivity
import com.dorterel.pdfcad.ui.view.ActionConfirmEditTextDialog
import com.dorterel.pdfcad.utils.DateUtil
import com.dorterel.pdfcad.utils.Logger
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import com.dorterel.pdfcad.utils.isNotNull
import org.json.JSONObject

class InformationActivity : BaseActivity() {

    /**
     * Stays 0 until a detail response with non-null data arrives, and requestLogout sends whatever
     * value it holds at that moment.
     */
    private var userId = 0
    override fun initView() {
        findViewById<LinearLayout>(R.id.setName).click {
            ActionConfirmEditTextDialog(this@InformationActivity)
                .setContentHint("请输入新的用户昵称")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setOnClickListener(object : ActionConfirmEditTextDialog.OnClickListener {
                    // The input is trimmed first, so a blank or all-space entry shows a failure
                    // toast and sends no request.
                    override fun onClick(etContent: EditText) {
                        val content = etContent.text.toString().trim()
                        if (content.length > 0) {
                            editName(content)
                        } else {
                            showToastFailure("请输入昵称")
                        }
                    }
                }).show()
        }
        findViewById<ImageButton>(R.id.toolbar_back).click {
            finish()
        }
        findViewById<LinearLayout>(R.id.requestLogout).click {
            // The confirm handler dismisses the dialog right after starting the request, without
            // waiting for the server's reply.
            MMAlertDialog.showDialog(this@InformationActivity, "提示", "是否要注销当前账号？", "取消",
                "确定", false, { dialog, _ -> dialog.dismiss() },
                { dialog, _ ->
                    requestLogout()
                    dialog.dismiss()
                })
        }
    }

    /**
     * Sends the token and cached userId; on a status of 1 it opens LoginActivity, clears the saved
     * token and resets the name and time labels, while this activity stays open.
     */
    private fun requestLogout() {
        val json = JSONObject().apply {
            put("token", SaveUtil.token)
            put("id", userId)
        }
        // The token is left out of the logged copy
        Logger.d("test", "注销账户 json:${JSONObject(json, arrayOf("id"))}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:$data")
                    val bean = Gson().fromJson<UserEdit>(
                        data.toString(),
                        UserEdit::class.java
                    )
                    // Any status other than 1 leaves the token and screen untouched, and onError
                    // only logs the message.
                    if (bean.status != 1) return
                    startActivity(Intent(this@InformationActivity, LoginActivity::class.java))
                    SaveUtil.token = null
                    findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                    findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:$meg")
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Running start() here reloads the profile each time the activity comes back to the front,
        // for example after returning from LoginActivity.
        start()
    }

    /**
     * 修改用户名称
     */
    fun editName(content: String) {
        val json = JSONObject().apply {
            put("token", SaveUtil.token)
            put("name", content)
            // org.json removes a key when it is given a null value, so the body holds only token
            // and name.
            put("avatar", null)
        }
        // The token is left out of the logged copy
        Logger.d("test", "用户详情 json:${JSONObject(json, arrayOf("name", "avatar"))}")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack() {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson<UserEdit>(
                        data.toString(),
                        UserEdit::class.java
                    )
                    if (bean.status != 1) return
                    // The new name is shown only if a token is still saved when the reply arrives,
                    // for example not after a logout that finished in between.
                    if (isNotNull(SaveUtil.token)) {
                        findViewById<TextView>(R.id.tvName)?.text = "用户名称：" + content
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }


    override fun initData() {

    }

    /**
     * Supplies the layout resource for this screen to BaseActivity.
     */
    override fun layoutId(): Int {
        return R.layout.activity_information
    }

    override fun start() {
        val json = JSONObject().apply {
            put("token", SaveUtil.token)
        }
        // The token is left out of the logged copy
        Logger.d("test", "用户详情 json:${JSONObject(json, arrayOf<String>())}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson<UserDetailBean>(
                        data.toString(),
                        UserDetailBean::class.java
                    )
                    // A response without data leaves every label as it was and keeps userId at its
                    // previous value.
                    if (bean.data == null) return
                    findViewById<TextView>(R.id.tvID)?.text = "用户ID：" + bean.data.id
                    findViewById<TextView>(R.id.tvName)?.text = bean.data.name
                    findViewById<TextView>(R.id.tvPhone).text = bean.data.mobile
                    // Caching the id here is what gives requestLogout a non-zero id to send.
                    userId = bean.data.id
                    // The membership time is converted to Int, scaled by 1000 and passed to
                    // DateUtil as a string, so a value of 1700000000 becomes "1700000000000". When
                    // it is null, the tvTime label keeps its current text.
                    if (bean.data.member_time != null) {
                        findViewById<TextView>(R.id.tvTime)
                            ?.text = "会员有效期：" + DateUtil.TimeYMDHM(
                            bean.data.member_time.toInt().times(1000L).toString()
                        )
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }
}
