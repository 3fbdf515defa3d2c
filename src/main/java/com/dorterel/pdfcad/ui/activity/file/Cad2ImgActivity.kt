/*
 * Lets the user pick output options for one file, uploads the file for conversion to an image,
 * polls the server until the conversion ends, then downloads the result and opens it in
 * FileZipActivity. The radio-group listeners set format, colour, bg and quality, and upload()
 * reads them when it builds its request. upload() stores the returned fileKey, which getPollings()
 * and download() then send. The order is upload, then repeated polling until state 3, then a
 * download POST that yields a storage URL, then a file fetch to external storage. Each stage's
 * failure branch dismisses the loading dialog.
 */
package com.dorterel.pdfcad.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RadioGroup.OnCheckedChangeListener
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseActivity
import com.dorterel.pdfcad.bean.DownloadBean
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.bean.PollingsBean
import com.dorterel.pdfcad.bean.SdkBean
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.constant.SdkApiConfig
import com.dorterel.pdfcad.ui.view.MyRadioGroup
import com.dorterel.pdfcad.utils.DownloadUtils
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.Logger
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click

import java.io.File

import org.json.JSONObject

class Cad2ImgActivity : BaseActivity() {


    /**
     * initView overwrites this from the "isPhoto" extra, whose default is false. It decides
     * whether the icon shows the file itself or a generic type icon.
     */
    private var isPhoto: Boolean = true
    private var fileJson: String? = null

    //请求类型
    private var handleType: String = "pdf2cad"

    //文件秘钥
    private var fileKey: String = ""

    /**
     * The defaults match the first option of each radio group: tab1, colour1, background1 and
     * quality1.
     */
    private var format = "jpg"
    private var isFile = true
    private var colour = 1
    private var bg = "#FFFFFF"
    private var quality = 100
    /**
     * Holds the "img" extra, which is used only to preselect an output format.
     */
    private var img: String = ""

    /**
     * Assigned only when the activity has an intent, and upload() reads filePath from it.
     */
    private lateinit var fileInfo: FileInfo

    override fun initView() {
        setTop(SaveUtil.sdkType.toString())


        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)



            if (intent.getStringExtra("img") != null) {
                img = intent.getStringExtra("img")!!
                // Only jpg, bmp, png and wmf are preselected, and any other value keeps format at
                // "jpg". format is assigned directly here because the group listener is registered
                // further down, after these checks run.
                when (img) {
                    "jpg" -> {
                        format = "jpg"
                        findViewById<RadioButton>(R.id.tab1).isChecked = true
                    }
                    "bmp" -> {
                        format = "bmp"
                        findViewById<RadioButton>(R.id.tab2).isChecked = true
                        findViewById<RadioButton>(R.id.tab1).isChecked = false
                    }
                    "png" -> {
                        format = "png"
                        findViewById<RadioButton>(R.id.tab4).isChecked = true
                        findViewById<RadioButton>(R.id.tab1).isChecked = false
                    }
                    "wmf" -> {
                        format = "wmf"
                        findViewById<RadioButton>(R.id.tab5).isChecked = true
                        findViewById<RadioButton>(R.id.tab1).isChecked = false
                    }
                }

            }





            findViewById<TextView>(R.id.file_name).text = fileInfo.fileName
            // The byte count from FileInfo is shown in a formatted, human-readable form.
            findViewById<TextView>(R.id.file_size).text = FileUtil.formatFileSize(fileInfo.fileSize)
            if (isPhoto) {
                Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(findViewById<ImageView>(R.id.file_icon))
            } else {

                Glide.with(this).load(FileUtil.getFileTypeImageId(this, fileInfo.filePath)).fitCenter().into(findViewById<ImageView>(R.id.file_icon))
            }

        }

        // The stored SDK handle type replaces the "pdf2cad" default, so every later request sends
        // this value.
        handleType = SaveUtil.sdkHandleType.toString()
        // While isFile is true, a tap starts the full upload–poll–download chain. Otherwise it
        // calls download() directly with whatever fileKey currently holds.
        findViewById<Button>(R.id.download).click {
            if (isFile) {
                showLoadings()
                upload()
            } else {
                download()
            }


        }

        // Each of the eight tabs maps to the extension string sent as data_format. Tab3 gives
        // "jpeg" as distinct from tab1's "jpg".
        findViewById<MyRadioGroup>(R.id.radio).setOnCheckedChangeListener(OnCheckedChangeListener { radioGroup, i ->
            when (i) {

                R.id.tab1 -> format = "jpg"
                R.id.tab2 -> format = "bmp"
                R.id.tab3 -> format = "jpeg"
                R.id.tab4 -> format = "png"
                R.id.tab5 -> format = "wmf"
                R.id.tab6 -> format = "tif"
                R.id.tab7 -> format = "emf"
                R.id.tab8 -> format = "gif"

            }
        })

        // colour1 sends color_type 1 and colour2 sends 0.
        findViewById<RadioGroup>(R.id.colourRG).setOnCheckedChangeListener(OnCheckedChangeListener { radioGroup, i ->
            when (i) {

                R.id.colour1 -> colour = 1
                R.id.colour2 -> colour = 0

            }
        })

        // background3 clears bg, and upload() then fills it from the etContent text field.
        findViewById<RadioGroup>(R.id.backgroundRG).setOnCheckedChangeListener(OnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.background1 -> bg = "#FFFFFF"
                R.id.background2 -> bg = "#000000"
                R.id.background3 -> bg = ""
            }
        })


        // The three quality levels are sent as 100, 50 or 10 in data_quality.
        findViewById<RadioGroup>(R.id.qualityRG).setOnCheckedChangeListener(OnCheckedChangeListener { radioGroup, i ->
            when (i) {

                R.id.quality1 -> quality = 100
                R.id.quality2 -> quality = 50
                R.id.quality3 -> quality = 10

            }
        })
    }

    override fun initData() {}

    override fun layoutId(): Int = R.layout.activity_cad_img

    override fun start() {}

    /**
     * The options are sent as a JSON string inside the "option" form field, next to handle_type.
     * Defaults give
     * {"data_format":"jpg","color_type":1,"color_value":"#FFFFFF","data_quality":100}. The file
     * goes up under its own name.
     */
    private fun upload() {
        val url = SdkApiConfig.upload

        val file = File(fileInfo.filePath)
        //传值的json
        val json = JSONObject()

        // While the custom-background option is picked, the colour is read from the text field at
        // each upload.
        if (findViewById<RadioButton>(R.id.background3).isChecked) {
            bg = findViewById<EditText>(R.id.etContent).editableText.toString().trim()
        }
        json.put("data_format", format)
        json.put("color_type", colour)
        json.put("color_value", bg)
        json.put("data_quality", quality)
        val data = HashMap<String, String>()
        data["handle_type"] = handleType
        data["option"] = json.toString()
        Logger.d("test", "upload+++++++++++++++++ " + fileInfo.filePath)
        Logger.d("test", "upload+++++++++++++++++ data:$data")
        Logger.d("test", "upload+++++++++++++++++ data:$json")

        OkHttpUtils.getInstance().uploadFileHeader(url, data, file.name, file, object : OkHttpUtils.HttpCallBack() {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), SdkBean::class.java)
                // A code of 0 means the server accepted the file. Its file_key identifies the job
                // for polling and download. Any other code hides the dialog without a message.
                if (bean.code == 0) {
                    fileKey = bean.data.file_key
                    showLoadings("转换中")
                    getPollings()
                } else {
                    hideLoadings()
                }


                Logger.d("test", "upload+++++++++++++++++:$data")
            }

            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "upload+++++++++++++++++:$meg")
            }
        })
    }


    /**
     * Sends handle_type and fileKey and reads only the first entry of data. State 3 means done and
     * leads to download. States 1 and 4 mean keep waiting. Any other state ends with a failure
     * toast.
     */
    private fun getPollings() {
        val url = SdkApiConfig.getPollings
        val data = HashMap<String, String>()
        data["handle_type"] = handleType
        data["file_key"] = fileKey

        OkHttpUtils.getInstance().getFileJson(url, data, object : OkHttpUtils.HttpCallBack() {
            override fun onSuccess(data: JSONObject) {

                val bean = Gson().fromJson(data.toString(), PollingsBean::class.java)
                if (bean.data[0].state == 3) {
                    download()
                } else if (bean.data[0].state == 1 || bean.data[0].state == 4) {
                    // A new request is sent as soon as each response arrives, with no delay. The
                    // loop runs until the state leaves 1 or 4 or a request errors.
                    getPollings()
                } else {
                    hideLoadings()
                    showToastFailure("转换失败")
                }

                Logger.d("test", "upload+++++++++++++++++ data:$data")
            }

            override fun onError(meg: String?) {
                hideLoadings()

                Logger.d("test", "upload+++++++++++++++++ meg:$meg")

            }
        })
    }

    /**
     * Posts handle_type, file_key and the saved token as JSON. The response's oss_url is where the
     * converted file is fetched from, and oss_name is the name it is saved under.
     */
    private fun download() {


        val data = JSONObject()
        data.put("handle_type", handleType)
        data.put("file_key", fileKey)
        data.put("token", SaveUtil.token)



        val url = ApiConfig.download
        DownloadUtils.getInstance().postJson(url, data.toString(), object : DownloadUtils.HttpCallBack() {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                // If Gson returns null for the body, the method stops here and leaves the loading
                // dialog shown.
                val bean: DownloadBean = Gson().fromJson(data.toString(), DownloadBean::class.java) ?: return
                // setVipType runs as soon as the download response parses, before the file itself
                // has been fetched.
                SaveUtil.setVipType()
                val downloadDir = Environment.getExternalStorageDirectory().path + "/baihui/down/"

                // The response body is written straight to downloadDir + oss_name. FileZipActivity
                // is then opened on that same path.
                OkGo.get<File>(bean.data.oss_url).tag(this).execute(object : FileCallback(downloadDir, bean.data.oss_name) {
                    override fun onStart(request: Request<File?, out Request<Any?, Request<*, *>>?>?) {
                        super.onStart(request)
                        Logger.d(TAG, "onStart: +++++++++++++")
                        this@Cad2ImgActivity.showLoadings("下载中")
                    }

                    override fun onSuccess(response: Response<File>) {
                        Logger.d(TAG, "onSuccess: +++++++++++++")
                        // The folder name is the part of oss_name before the last dot, so
                        // "a.b.png" gives "a.b".
                        val fileName = bean.data.oss_name.substringBeforeLast(".")
                        val fileDir = Environment.getExternalStorageDirectory().path + "/baihui/down/" + fileName + "/"

                        val intent = Intent(this@Cad2ImgActivity, FileZipActivity::class.java)
                        // The next screen gets a FileInfo built from the local copy, for example
                        // /baihui/down/x.png under external storage.
                        intent.putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(File(downloadDir + bean.data.oss_name))))
                        // The type passed on is the extension after the last dot: "a.b.png" gives "png".
                        val fileType = bean.data.oss_name.substringAfterLast(".")
                        intent.putExtra("type", fileType)
                        // "path" carries the remote oss_url, not the local file path.
                        intent.putExtra("path", bean.data.oss_url)
                        intent.putExtra("isPhoto", true)
                        startActivity(intent)
                        // Finishing here means Back from FileZipActivity skips this screen.
                        finish()
                    }

                    override fun onError(response: Response<File?>) {
                        Logger.d(TAG, "onError: +++++++++++++")
                        // On failure the loading dialog is dismissed and the user is told.
                        this@Cad2ImgActivity.hideLoadings()
                        showToastFailure("下载失败")
                    }

                    // Progress is only logged, and the dialog keeps its "下载中" text.
                    override fun downloadProgress(progress: Progress) {
                        Logger.d(TAG, "downloadProgress: +++++++++++++$progress")
                    }
                })
            }

            // Errors from the download POST hide the dialog and only log the message, with no
            // toast.
            override fun onError(meg: String?) {
                hideLoadings()

                Logger.d("test", "支付数据 meg:$meg")
            }
        })
    }
}
