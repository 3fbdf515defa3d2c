package com.dorterel.pdfcad.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorterel.pdfcad.R
import com.dorterel.pdfcad.bean.DownloadListBean
import com.dorterel.pdfcad.utils.click
import kotlinx.android.synthetic.main.item_download.view.*

/** Rows of the server's download list: the row opens, its buttons share and (swipe menu) delete. */
class Home2Adapter : RecyclerView.Adapter<Home2Adapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnDeleteClickListener {
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var list: MutableList<DownloadListBean.DataBean>? = null
    private var itemListener: OnItemClickListener? = null
    private var layoutListener: OnLayoutListener? = null
    private var deleteListener: OnDeleteClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemListener = listener
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        layoutListener = listener
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        deleteListener = listener
    }

    fun remove(position: Int) {
        list?.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_download, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list!![position]
        val view = holder.itemView
        view.item_title.text = item.title
        view.item_delete.visibility = View.GONE
        view.item_layout.click { layoutListener?.onItemClick(holder.adapterPosition, it, item) }
        view.item_share.click { itemListener?.onItemClick(holder.adapterPosition, it, item) }
        view.item_delete.click { deleteListener?.onDeleteClick(it, holder.adapterPosition, item) }
    }
}
