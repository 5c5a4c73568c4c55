/*
 * Shows the place picker icons from Constants.place_picker_icons as a single-choice list of image
 * items. Each icon is wrapped in an IconModel whose isCheckable flag marks the selection. Binding
 * draws a white circle and the restWidgetsBackground tint for the selected item, and a white tint
 * with no background otherwise. A tap moves the flag to the tapped item and redraws every row, and
 * getCurrentActiveIcon reads the flag back.
 */
package com.soltemex.streetview.util.placePicker.ui.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soltemex.streetview.Constants
import com.soltemex.streetview.R

class PlaceIconsAdapter(private val context: Context): RecyclerView.Adapter<PlaceIconsAdapter.ViewHolder>() {

    private val list = ArrayList<IconModel>()

    init {
        // The first icon starts out selected
        for(item in Constants.place_picker_icons.withIndex()){
            IconModel(item.value).apply {
                // Only index 0 is flagged, so an empty icon list leaves nothing selected.
                if(item.index == 0) isCheckable = true
                list.add(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_place_icon, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.list[position]
        holder.ivMainPhoto?.setImageResource(item.icon)
        if(item.isCheckable) {
            holder.ivMainPhoto?.setBackgroundResource(R.drawable.white_circle)
            // imageTintList exists only from API 21, so older devices keep the untinted icon in
            // both states.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.ivMainPhoto?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.restWidgetsBackground))
            }
        } else {
            // The background is cleared because a recycled holder may still carry the circle from
            // a row that was selected before.
            holder.ivMainPhoto?.background = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.ivMainPhoto?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            }
        }
        holder.itemView.setOnClickListener {
            // Every flag is cleared before one is set, so at most one item is selected; position
            // is the one captured when this row was bound.
            this.list.map { it.isCheckable = false }
            this.list[position].isCheckable = true
            // A full refresh is used because the previously selected row, wherever it is, must
            // also be rebound to drop its circle.
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the resource id of the selected icon, or null when no item is flagged, as with an
     * empty icon list.
     */
    fun getCurrentActiveIcon(): Int? = this.list.firstOrNull { it.isCheckable }?.icon

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * This is null when the inflated layout has no ImageView under ivMainPhoto, so every use
         * goes through a safe call.
         */
        val ivMainPhoto: ImageView? = itemView.findViewById<View>(R.id.ivMainPhoto) as? ImageView
    }

    private class IconModel(val icon: Int) {
        var isCheckable: Boolean = false
    }

}
