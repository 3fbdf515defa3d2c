package com.dorterel.pdfcad.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.bean.FileInfo
import com.dorterel.pdfcad.utils.FileUtil
import kotlinx.android.synthetic.main.item_file.view.*

/** File rows with a selection mark; in image mode the icon is the picture itself. */
class HomeAdapter : RecyclerView.Adapter<HomeAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var list: List<FileInfo> = emptyList()
    private var isImage = false
    private var listener: OnItemClickListener? = null

    fun setList(list: List<FileInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setBoolean(isImage: Boolean) {
        this.isImage = isImage
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val view = holder.itemView
        view.item_name.text = item.fileName
        view.item_size.text = FileUtil.formatFileSize(item.fileSize)
        view.item_check.isChecked = item.isSelected
        Glide.with(view).load(if (isImage) item.filePath else FileUtil.getFileTypeImageId(view.context, item.filePath))
            .error(R.drawable.image).into(view.item_icon)
        view.setOnClickListener { listener?.onItemClick(holder.adapterPosition, item, isImage) }
    }
}
