/*
 * Drives OkHttpUtils and DownloadUtils directly against the test server after a real sign-in. The
 * flow uploads a PDF, polls its state, fetches its download entry, and finally checks that a
 * request to a stopped server ends in onError.
 */
package com.dorterel.pdfcad

import android.os.Looper
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.constant.SdkApiConfig
import com.dorterel.pdfcad.utils.DownloadUtils
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's own client against the servers: upload, poll, download, answered on the main thread. */
class ClientTest : AppTest() {
    /**
     * Blocks the test while running the main looper until the callback fires. The answer is a
     * JSONObject on success or a String on error. A null error message becomes "error" so the wait
     * still ends.
     */
    private fun call(send: (OkHttpUtils.HttpCallBack) -> Unit): Any? {
        var answer: Any? = null
        send(object : DownloadUtils.HttpCallBack() {
            override fun onSuccess(data: JSONObject) {
                // Confirms the delivery that send promises: onSuccess runs on the main looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                answer = data
            }

            override fun onError(meg: String?) {
                answer = meg ?: "error"
            }
        })
        waitUntil { answer != null }
        return answer
    }

    @Test
    fun conversionGoesUploadPollingDownload() {
        login()
        val http = OkHttpUtils.getInstance()
        val pdf = file("plan.pdf")
        val upload = call { http.uploadFileHeader(SdkApiConfig.upload, mapOf("handle_type" to "pdf2word"), pdf.name, pdf, it) }
        val key = (upload as JSONObject).getJSONObject("data").getString("file_key")
        val poll = mapOf("handle_type" to "pdf2word", "file_key" to key)
        // Two polls in a row for the same file_key must report state 1 and then state 3.
        val states = List(2) { (call { http.getFileJson(SdkApiConfig.getPollings, poll, it) } as JSONObject).getJSONArray("data").getJSONObject(0).getInt("state") }
        assertEquals(listOf(1, 3), states)
        val body = JSONObject(poll).put("token", SaveUtil.token).toString()
        val result = (call { DownloadUtils.getInstance().postJson(ApiConfig.download, body, it) } as JSONObject).getJSONObject("data")
        assertEquals("plan.zip", result.getString("oss_name"))
        // a failed request is an error, not an answer
        server.stop()
        assertTrue(call { http.postJson(ApiConfig.downloadList, body, it) } is String)
    }
}
