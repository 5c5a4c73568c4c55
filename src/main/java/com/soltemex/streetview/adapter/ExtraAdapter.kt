/*
 * Shows a fixed menu of three extra actions, each with an icon, a title and the same gradient
 * background. The icons come from Constants.extra_icons and the titles from a matching local
 * array. Both are read by the same position, so the two arrays must keep the same order and
 * length. Taps send the position to onItemListener, and the listener decides what each index does.
 */
package com.soltemex.streetview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soltemex.streetview.Constants
import com.soltemex.streetview.OnItemListener
import com.soltemex.streetview.R

class ExtraAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemListener: OnItemListener? = null

    /**
     * The row count comes from this array. Adding an icon without a matching title throws
     * ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    private val icons: Array<Int> = Constants.extra_icons
    private val titles =
        arrayOf(R.string.share_my_location, R.string.facourite_places, R.string.traffic_finder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_extra, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyHolder

        // Resolves the string resource first and sets the text, so the row shows the title for the
        // current locale.
        holder.title?.setText(context.getString(titles[position]))
        holder.icon?.setImageResource(icons[position])
        // The background is set on every bind, so recycled rows all look the same.
        holder.background?.setBackgroundResource(R.drawable.gradient_rest_widgets)
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.title)
        val icon = view.findViewById<ImageView>(R.id.icon)
        val background = view.findViewById<RelativeLayout>(R.id.bg)

        init {
            view.setOnClickListener {
                // Sends -1 (NO_POSITION) if the row is clicked while it is being removed.
                onItemListener?.onItemClick(adapterPosition)
            }
        }
    }
}
