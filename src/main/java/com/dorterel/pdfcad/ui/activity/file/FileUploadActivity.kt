package com.dorterel.pdfcad.ui.activity.file

import android.os.Environment
import com.bumptech.glide.Glide
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.DownloadBean
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.bean.PollingsBean
import com.dorterel.pdfcad.bean.SdkBean
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.constant.SdkApiConfig
import com.dorterel.pdfcad.utils.DownloadUtils
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_file_show.*
import org.json.JSONObject
import java.io.File

/**
 * Converts the file of the "file" extra as SaveUtil.sdkType says: upload, poll until ready, fetch
 * the result into baihui/down/ and show it in FileZipActivity.
 */
open class FileUploadActivity : BaseActivity() {
    private lateinit var fileInfo: FileInfo
    private var handleType = ""
    private var fileKey = ""

    override fun layoutId() = R.layout.activity_file_show

    override fun initView() {
        setTop(SaveUtil.sdkType.toString())
        fileInfo = Gson().fromJson(intent.getStringExtra("file"), FileInfo::class.java)
        handleType = SaveUtil.sdkHandleType
        file_name.text = fileInfo.fileName
        file_size.text = FileUtil.formatFileSize(fileInfo.fileSize)
        Glide.with(this).load(FileUtil.getFileTypeImageId(this, fileInfo.filePath)).into(file_icon)
        download.click {
            showLoadings()
            upload()
        }
    }

    private fun upload() {
        val file = File(fileInfo.filePath)
        val data = hashMapOf("handle_type" to handleType, "option" to "{}")
        OkHttpUtils.getInstance().uploadFileHeader(SdkApiConfig.upload, data, file.name, file, answer {
            val bean = Gson().fromJson(it.toString(), SdkBean::class.java)
            if (bean.code == 0) {
                fileKey = bean.data.file_key
                showLoadings("转换中")
                getPollings()
            } else {
                failed()
            }
        })
    }

    private fun getPollings() {
        val data = hashMapOf("handle_type" to handleType, "file_key" to fileKey)
        OkHttpUtils.getInstance().getFileJson(SdkApiConfig.getPollings, data, answer {
            when (Gson().fromJson(it.toString(), PollingsBean::class.java).data.firstOrNull()?.state) {
                3 -> download()
                1, 4 -> getPollings()
                else -> failed()
            }
        })
    }

    private fun download() {
        val json = JSONObject().put("handle_type", handleType).put("file_key", fileKey).put("token", SaveUtil.token)
        DownloadUtils.getInstance().postJson(ApiConfig.download, json.toString(), answer {
            val result = Gson().fromJson(it.toString(), DownloadBean::class.java).data
            SaveUtil.setVipType()
            val dir = Environment.getExternalStorageDirectory().path + "/baihui/down/"
            OkGo.get<File>(result.oss_url).tag(this).execute(object : FileCallback(dir, result.oss_name) {
                override fun onSuccess(response: Response<File>) {
                    hideLoadings()
                    startActivity<FileZipActivity>(
                        "file" to Gson().toJson(FileUtil.getFileInfoFromFile(response.body())),
                        "type" to result.oss_name.substringAfterLast("."),
                        "path" to result.oss_url,
                        "isPhoto" to false
                    )
                    finish()
                }

                override fun onError(response: Response<File?>) = failed()
            })
        })
    }

    private fun failed() {
        hideLoadings()
        showToastFailure("转换失败")
    }

    /** A callback that hands a JSON answer on, and counts a failed request as a failed conversion. */
    private fun answer(done: (JSONObject) -> Unit) = object : OkHttpUtils.HttpCallBack() {
        override fun onSuccess(data: JSONObject) = done(data)

        override fun onError(meg: String?) = failed()
    }

    override fun initData() {}

    override fun start() {}
}

/** PDF to CAD: the same upload, poll and fetch. */
class PDF2CADActivity : FileUploadActivity()

/** CAD version conversion: the same upload, poll and fetch. */
class CadActivity : FileUploadActivity()
