package com.dorterel.pdfcad.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorterel.pdfcad.bean.PublicBean

/** A list of function labels; a tap hands on the tapped entry. */
class FunctionAdapter : RecyclerView.Adapter<FunctionAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var list: List<PublicBean> = emptyList()
    private var listener: ((PublicBean) -> Unit)? = null

    fun setList(list: List<PublicBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (PublicBean) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        (holder.itemView as TextView).text = item.title
        holder.itemView.setOnClickListener { listener?.invoke(item) }
    }
}
