/*
 * Shows two tabs: one lists local PDF files found through MediaStore so the user can pick one to
 * convert, and the other lists download records from the server with refresh, delete, share and
 * open actions. initView wires the tab buttons, both adapters and their listeners, then fills
 * fileList through getDocumentData. getList fills mAdapter from the server and runs from initData,
 * onResume, both refresh listeners and after a successful delete. fileList and the selected index
 * num are shared by the item click listener and the download button, so num must stay -1 or a
 * valid index into fileList. Opening a record is handed to Home2ItemPermissionCallback after a
 * storage permission request.
 */
package com.dorterel.pdfcad.ui.activity.home

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.base.BaseFragment
import com.dorterel.pdfcad.bean.DownloadListBean
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.bean.PublicBean
import com.dorterel.pdfcad.bean.UploadVideoResponse
import com.dorterel.pdfcad.constant.ApiConfig
import com.dorterel.pdfcad.ui.activity.VipActivity
import com.dorterel.pdfcad.ui.activity.file.PDF2CADActivity
import com.dorterel.pdfcad.ui.adapter.Home2Adapter
import com.dorterel.pdfcad.ui.adapter.HomeAdapter
import com.dorterel.pdfcad.ui.view.ShareDialog
import com.dorterel.pdfcad.utils.FileUtil
import com.dorterel.pdfcad.utils.Logger
import com.dorterel.pdfcad.utils.OkHttpUtils
import com.dorterel.pdfcad.utils.SaveUtil
import com.dorterel.pdfcad.utils.click
import kotlinx.android.synthetic.main.layout_home_2.view.*
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

class Home2Fragment : BaseFragment() {

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }
    override fun onDestroy() {
        super.onDestroy()

    }

    override fun start() {

    }
    companion object {
        fun newInstance(): Home2Fragment {
            return Home2Fragment()
        }
    }
    override fun initData() {
        getList()
    }

    private val recommendList: MutableList<PublicBean> = ArrayList()
    private var mAdapter = Home2Adapter()
    override fun initView() {
        // The "all" tab shows the local file list and the download button and hides the server
        // list; allV and convertV switch between VISIBLE and INVISIBLE, so they keep their layout
        // space.
        view!!.all.click {
            view!!.recycler.visibility = View.VISIBLE
            view!!.refreshLayout.visibility = View.GONE
            view!!.allV.visibility = View.VISIBLE
            view!!.convertV.visibility = View.INVISIBLE
            view!!.download.visibility = View.VISIBLE
        }
        view!!.convert.click {
            view!!.download.visibility = View.GONE
            view!!.recycler.visibility = View.GONE
            view!!.refreshLayout.visibility = View.VISIBLE
            view!!.allV.visibility = View.INVISIBLE
            view!!.convertV.visibility = View.VISIBLE
        }
        // SaveUtil.sdkType is set before the VIP check, so it is set even when the user is sent to
        // VipActivity. A non-VIP user goes to VipActivity whether or not a file is selected. For a
        // VIP user, the selected FileInfo is sent as JSON under "file".
        view!!.download.click {
            SaveUtil.sdkType = "PDF转CAD"
            if (SaveUtil.vipType){
                // nothing selected yet
                if (num == -1) return@click
                val intent = Intent(activity, PDF2CADActivity::class.java)
                intent.putExtra("file", Gson().toJson(fileList[num]))
                intent.putExtra("isPhoto", false)
                startActivity(intent)
            }else{
                val intent = Intent(activity, VipActivity::class.java)
                startActivity(intent)
            }
        }
        view!!.recyList.layoutManager = LinearLayoutManager(context)

        view!!.recyList.adapter = mAdapter
        // Refresh and load more both reload the whole list, because getList replaces mAdapter.list
        // and does no paging.
        view!!.refreshLayout.setOnRefreshListener { getList() }
        view!!.refreshLayout.setOnLoadMoreListener { getList() }
        // The row is removed locally at once, before the server answers. A successful delete then
        // reloads the list through getList, while a failed one leaves the row hidden until the
        // next getList.
        mAdapter.setOnDeleteClickListener(object : Home2Adapter.OnDeleteClickListener {
            override fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean) {
                this@Home2Fragment.view!!.recyList.closeMenu()
                downloadDel(item.id)
                mAdapter.remove(position)
            }
        })
        mAdapter.setOnLayoutListener(object : Home2Adapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // The callback gets the item and this fragment so it can build paths from the
                // title and start activities.
                XXPermissions.with(context)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(Home2ItemPermissionCallback(item,this@Home2Fragment))
            }

        })
        mAdapter.setOnItemClickListener(object : Home2Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // Tapping a row opens a share dialog built from the record's url and title.
                val dialog= ShareDialog(requireActivity())
                val url = item.url
                dialog.builder(
                    url,
                    item.title,
                    "",true
                ).show()
            }

        })



        // Type 4 loads PDFs only. getDocumentData adds to fileList, so a view made again starts
        // from an empty list with nothing selected.
        fileList.clear()
        num = -1
        getDocumentData(4)
        view!!.recycler.layoutManager = LinearLayoutManager(activity)
        view!!.recycler.adapter = fileAdapter
        // Only one file is selected at a time. With num = -1, tapping 2 selects item 2 and sets
        // num = 2. Tapping 5 then clears item 2 and selects 5. Tapping 5 again keeps it selected,
        // so there is no toggle off. The whole list is redrawn each time.
        fileAdapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener{
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                if (num==-1||num == pos){
                    fileList[pos].isSelected = true
                }else{
                    fileList[num].isSelected = false
                    fileList[pos].isSelected = true
                }
                num = pos
                fileAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * getList runs before super.onResume, so the server list reloads every time the fragment
     * resumes, in addition to the load from initData.
     */
    override fun onResume() {
        getList()
        super.onResume()
    }
    /**
     * Without a token no request is sent. On success and on error both finishRefresh and
     * finishLoadMore are called, since either listener may have started the load.
     */
    fun getList(){
        if(SaveUtil.token!=null){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test","下载列表 json:$json")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.downloadList,json.toString(),object :OkHttpUtils.HttpCallBack(){
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test","下载列表 data:$data")
                        // The whole response is parsed into DownloadListBean, and its data
                        // replaces the adapter's list outright.
                        var bean = Gson().fromJson(data.toString(), DownloadListBean::class.java)
                        mAdapter.list = bean.data
                        mAdapter.notifyDataSetChanged()
                        // Safe calls keep a late response from crashing after the fragment's view
                        // is gone.
                        view?.refreshLayout?.finishRefresh()
                        view?.refreshLayout?.finishLoadMore()
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test","下载列表 meg:$meg")
                        view?.refreshLayout?.finishRefresh()
                        view?.refreshLayout?.finishLoadMore()
                    }

                }
            )
        }
    }
    /**
     * Shows loading, posts the id with the token, and reloads the list only when the response
     * status is 1. hideLoading runs on both success and error.
     */
    fun downloadDel(id:Int){
        showLoading(activity)
        if (SaveUtil.token != null) {
            val json = JSONObject()
            json.put("id", id)
            json.put("token", SaveUtil.token)
            Logger.d("test","删除 json:$json")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.downloadDel, json.toString(), object : OkHttpUtils.HttpCallBack() {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test","删除 data:$data")
                        var bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                        if (bean.status==1){
                            getList()
                        }
                        hideLoading()
                    }

                    override fun onError(meg: String?) {
                        hideLoading()
                        Logger.d("test","删除 meg:$meg")
                    }
                }
            )
        }
    }
    /**
     * Turns selectType into an SQL LIKE filter on the file path, queries all external files, and
     * appends one FileInfo per matching path to fileList. For example, type 4 matches only paths
     * ending in ".pdf", and type 10 matches ".docx" or ".pdf".
     */
    fun getDocumentData(selectType: Int) {
        var selection: String? = ""
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA /*文件的绝对路径 ,图片路径*/
        )
        when (selectType) {
            1 -> {
                selection = "(_data LIKE '%.doc' or _data LIKE '%.docx')"
            }
            2 -> {
                selection = "(_data LIKE '%.xls' or _data LIKE '%.xlsx')"
            }
            3 -> {
                selection = "(_data LIKE '%.ppt' or _data LIKE '%.pptx')"
            }
            4 -> {
                selection =
                    "(_data LIKE '%.pdf')"
            }
            5 -> {
                selection = "(_data LIKE '%.dwg' or _data LIKE '%.dxf')"
            }
            6 -> {
                selection = "(_data LIKE '%.txt')"
            }
            7 -> {
                selection = "(_data LIKE '%.zip')"
            }
            8 -> {
                selection = "(_data LIKE '%.wps')"
            }
            9 -> {
                selection = "(_data LIKE '%.xps')"
            }
            10->{
                selection = "(_data LIKE '%.docx' or _data LIKE '%.pdf')"
            }
            11->{
                selection = "(_data LIKE '%.txt' or _data LIKE '%.pdf')"
            }
            12->{
                selection = "(_data LIKE '%.txt' or _data LIKE '%.docx')"
            }
            13->{
                selection = "(_data LIKE '%.mp4')"
            }
            else -> {}
        }
        val cursor =
            activity!!.contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, null, null)
        // The query result is assumed non-null. getColumnIndexOrThrow throws if the DATA column is
        // missing from the cursor.
        val pathIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        while (cursor.moveToNext()) {
            val path = cursor.getString(pathIndex)
            val file = File(path)
            val fileinfo = FileUtil.getFileInfoFromFile(file)
            fileList.add(fileinfo)
        }
        cursor.close()
        // The adapter gets the same fileList instance that the selection listener changes by
        // index.
        fileAdapter.setList(fileList)
    }
    /**
     * fileList holds the local query results, and num is the selected index into it, or -1 when
     * nothing is selected.
     */
    private val fileList = ArrayList<FileInfo>()
    private var fileAdapter = HomeAdapter()
    private var num = -1
}
