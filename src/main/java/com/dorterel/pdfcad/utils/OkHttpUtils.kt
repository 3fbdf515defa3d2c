/*
 * Runs HTTP requests on one shared OkHttp client and reports each outcome once, on the main
 * thread, through HttpCallBack. postJson, uploadFileHeader and getFileJson only build a request (a
 * JSON body, a multipart form, or a GET with a query) and pass it to send. send enqueues the
 * request on OkHttp's own threads, turns the response into a JSONObject or an error message, and
 * posts the result through handler.
 */
package com.dorterel.pdfcad.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Sends requests whose answer is a JSON object; callbacks run on the main thread. */
class OkHttpUtils private constructor() {
    /**
     * Connect attempts time out after 15 s and reads after 60 s. Either timeout arrives in
     * onFailure, so the caller gets onError with the exception's message.
     */
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS).build()
    private val handler = Handler(Looper.getMainLooper())

    abstract class HttpCallBack {
        abstract fun onSuccess(data: JSONObject)
        abstract fun onError(meg: String?)
    }

    companion object {
        /**
         * The instance is created on the first getInstance call. lazy's default synchronized mode
         * hands every thread the same instance.
         */
        private val shared by lazy { OkHttpUtils() }
        fun getInstance() = shared
    }

    fun postJson(url: String, json: String, callBack: HttpCallBack) = send(
        Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build(),
        callBack
    )

    /** Multipart upload: each entry of data as a form field, then the file as "file". */
    fun uploadFileHeader(url: String, data: Map<String, String>, fileName: String, file: File, callBack: HttpCallBack) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        data.forEach { (key, value) -> body.addFormDataPart(key, value) }
        body.addFormDataPart("file", fileName, file.asRequestBody("application/octet-stream".toMediaType()))
        send(Request.Builder().url(url).post(body.build()).build(), callBack)
    }

    /** GET with data as the query. */
    fun getFileJson(url: String, data: Map<String, String>, callBack: HttpCallBack) {
        val httpUrl = url.toHttpUrl().newBuilder()
        data.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        send(Request.Builder().url(httpUrl.build()).build(), callBack)
    }

    private fun send(request: Request, callBack: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    // use closes the response on every path. A non-2xx code becomes a message such
                    // as "HTTP 404". A missing body, or text that is not a JSON object, throws;
                    // the catch below then keeps the exception's message, which can be null.
                    response.use { if (it.isSuccessful) JSONObject(it.body!!.string()) else "HTTP ${it.code}" }
                } catch (e: Exception) {
                    e.message
                }
                // result is either a JSONObject or a nullable String, so onError may receive null.
                handler.post { if (result is JSONObject) callBack.onSuccess(result) else callBack.onError(result as String?) }
            }
        })
    }
}
