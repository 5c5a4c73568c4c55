/*
 * Shows a caller-supplied list of PlaceDirect entries as icon-and-title rows in a RecyclerView.
 * Row taps go to onItemListener as positions into that same list. The adapter keeps a reference to
 * the list rather than a copy, so the caller must call the notify methods after changing it.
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
import com.soltemex.streetview.realm.models.PlaceDirect

class DirectAdapter(val context: Context,private val list: ArrayList<PlaceDirect>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nothing is reported while this is null. It can be set at any time because each click reads
     * it fresh.
     */
    var onItemListener: OnItemListener? = null

    /**
     * Reuses the item_nearby layout, so it needs the same image and title view ids as
     * NearbyAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_nearby, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyHolder

        // The icon is a drawable resource id; a null icon leaves the recycled view showing its
        // previous image.
        list[position].icon?.let { holder.icon?.setImageResource(it) }
        // The title is converted with toString before display.
        holder.title?.setText(list[position].title.toString())
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)

        init {
            view.setOnClickListener {
                // If the row is clicked while it is being removed, adapterPosition is
                // RecyclerView.NO_POSITION (-1), and that value is passed on as it is.
                onItemListener?.onItemClick(adapterPosition)
            }
        }
    }
}
