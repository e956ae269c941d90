/*
 * Backs the app grid with its own copy of the items and forwards taps to one optional listener.
 * setData replaces the whole list and redraws every cell. getData returns the live list, so a
 * caller that flips isSelect on an item must notify the adapter itself before the mark changes.
 */
package com.apps.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.apps.model.AppItem
import com.jf.powersave.almighty.R

/** The cooling screen's grid of app icons, each marked when picked; a tap reports its position and item. */
class AppListAdapter(private val context: Context) : RecyclerView.Adapter<AppListAdapter.Holder>() {

    private val data = ArrayList<AppItem>()
    private var onItemClick: ((Int, AppItem) -> Unit)? = null

    fun setData(list: List<AppItem>) {
        // The list is copied, so later changes to the caller's list do not reach the grid.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun getData(): List<AppItem> = data

    fun setOnItemClick(listener: (Int, AppItem) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.cool_item_app, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.icon.setImageDrawable(item.icon)
        holder.select.isSelected = item.isSelect
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not at bind time, so it stays right after items
            // move without a rebind.
            onItemClick?.invoke(holder.bindingAdapterPosition, data[holder.bindingAdapterPosition])
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_app_icon)
        val select: ImageView = view.findViewById(R.id.iv_app_select)
    }
}
