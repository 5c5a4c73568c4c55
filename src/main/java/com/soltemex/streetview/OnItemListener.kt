/*
 * Click callback that adapters call with the tapped row's adapter position.
 */
package com.soltemex.streetview

interface OnItemListener {
    fun onItemClick(position: Int)
}
