/*
 * Shows parallel caller-supplied arrays of icon ids and titles as rows in the item_nearby layout.
 * Position n pairs icons[n] with title[n], and tapping a row passes n to onItemListener.
 */
package com.soltemex.streetview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soltemex.streetview.OnItemListener
import com.soltemex.streetview.R

/**
 * The row count comes from icons.size. A title array shorter than icons throws
 * ArrayIndexOutOfBoundsException when the extra rows are bound, and extra titles are ignored.
 */
class NearbyAdapter(
    val context: Context,
    private val icons: Array<Int>,
    private val title: Array<String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemListener: OnItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_nearby, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyHolder

        // Each entry must be a valid drawable resource id, or setImageResource fails for that row.
        holder.icon?.setImageResource(icons[position])
        holder.title?.setText(title[position])
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)

        init {
            view.setOnClickListener {
                // The position may be -1 (NO_POSITION) for a row being removed, so listeners must
                // check it before indexing.
                onItemListener?.onItemClick(adapterPosition)
            }
        }
    }
}
