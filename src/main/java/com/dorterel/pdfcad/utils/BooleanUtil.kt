package com.dorterel.pdfcad.utils

import android.os.Environment
import java.io.File

object BooleanUtil {
    /** Whether name exists in the download folder baihui/down/. */
    fun isFileExist(name: String) =
        File(Environment.getExternalStorageDirectory().path + "/baihui/down/" + name).exists()

    /** The paths of the files in dir whose name ends with ".type"; null when dir is no folder. */
    fun getFilesAllName(dir: String, type: String): List<String>? =
        File(dir).listFiles()?.filter { it.isFile && it.name.endsWith(".$type", true) }?.map { it.path }
}
