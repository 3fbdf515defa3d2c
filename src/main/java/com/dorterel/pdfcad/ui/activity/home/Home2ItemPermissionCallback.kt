/*
 * Handles the storage permission result for one download record and opens its local copy. On a
 * full grant it builds the file path and the unzip folder under external storage's baihui/down
 * folder from the item title. It rejects either path if it resolves outside that folder, then
 * picks a viewer by suffix. Zip files are unzipped and shown in ZipShowActivity, listed CAD and
 * image formats go to FileUtil.openFileByPath, and the rest go to WebViewActivity or the same
 * opener depending on SaveUtil.qbSdk. On denial it shows a toast and, when the denial is
 * permanent, opens the permission settings.
 */
package com.dorterel.pdfcad.ui.activity.home

import android.content.Intent
import android.os.Environment
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.rain.crow.PhotoPick
import com.dorterel.pdfcad.bean.DownloadListBean
import com.dorterel.pdfcad.ui.activity.file.WebViewActivity
import com.dorterel.pdfcad.ui.activity.file.ZipShowActivity
import com.dorterel.pdfcad.utils.BooleanUtil
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.ZipUtils
import com.dorterel.pdfcad.utils.toast
import java.io.File
import java.io.IOException

class Home2ItemPermissionCallback(
    val item: DownloadListBean.DataBean,
    val fragment: Home2Fragment,
) :OnPermissionCallback{

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // A partial grant (all false) does nothing.
        if (all) {
                // The split is at the last dot: "a.b.zip" gives folder "a.b" and suffix "zip".
                val downFileName = item.title.substringBeforeLast(".")
                //解压文件存放的位置
                val destFilePath =
                    Environment.getExternalStorageDirectory().path + "/baihui/down/" + downFileName + "/"
                //源文件存放的位置
                val filePath =
                    Environment.getExternalStorageDirectory().path + "/baihui/down/" + item.title
                //文件后缀名
                val suffix = item.title.substringAfterLast(".")
                val downDir = File(Environment.getExternalStorageDirectory().path + "/baihui/down/")
                // A title such as "../x.pdf" resolves outside the down folder, so it gets the same
                // not-found toast and nothing opens.
                if (!isInsideDir(downDir, filePath) || !isInsideDir(downDir, destFilePath)) {
                    toast(fragment,"本地文件不存在")
                    return
                }
                if (BooleanUtil.isFileExist(item.title)) {
                    if (suffix == "zip") {
                        // Unzipping is skipped when a folder with the base name already exists. An
                        // IOException is reported, and ZipShowActivity does not open.
                        if (!BooleanUtil.isFileExist(downFileName)) {
                            try {
                                ZipUtils.unzipFile(filePath, destFilePath)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                toast(fragment, "解压失败")
                                return
                            }
                        }
                        val intent = Intent(fragment.activity, ZipShowActivity::class.java)
                        intent.putExtra("path", destFilePath)
                        fragment.startActivity(intent)
                    }else if (suffix == "dwg"||
                        suffix == "dxf"||
                        suffix == "dwf"||
                        suffix == "tif"||
                        suffix == "emf"||
                        suffix == "gif"){
                        FileUtil.openFileByPath(fragment.activity,filePath)
                    } else {
                        // When SaveUtil.qbSdk is true, every remaining suffix opens in
                        // WebViewActivity. Otherwise only the listed image types and pdf do, and
                        // for example "docx" goes to openFileByPath. Suffix checks are
                        // case-sensitive, so "PDF" does not match "pdf".
                        if (SaveUtil.qbSdk||suffix=="jpg"
                            ||suffix=="jpeg"||suffix=="png"
                            ||suffix=="bmp"||suffix=="wmf"
                            ||suffix=="pdf"){
                            val intent = Intent(fragment.activity, WebViewActivity::class.java)
                            intent.putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(File(filePath))))
                            fragment.startActivity(intent)
                        }else {
                            FileUtil.openFileByPath(fragment.activity,filePath)
                        }
                    }
                } else {
                    toast(fragment,"本地文件不存在")
                }
        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The separator is added so
     * that a folder named "down2" is not taken as inside "down". An IOException counts as outside.
     */
    private fun isInsideDir(baseDir: File, path: String): Boolean {
        return try {
            val basePath = baseDir.canonicalPath
            val targetPath = File(path).canonicalPath
            targetPath == basePath || targetPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * never is true when the denial is permanent; only then is the system permission screen opened
     * for the denied permissions.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        if (never) {
            PhotoPick.toast("请打开存储权限")
            XXPermissions.startPermissionActivity(fragment.context, permissions)
        } else {
            PhotoPick.toast("请打开存储权限")
        }
    }
}
