/*
 * Holds shared drawable id lists that adapters and pickers index by position, so each list's order
 * is part of its contract with its readers. The lists are plain companion values, read without
 * creating a Constants instance.
 */
package com.soltemex.streetview

class Constants {

    companion object {

        val route_icons = arrayOf(
            R.drawable.vector_bus_icon,
            R.drawable.vector_car_icon,
            R.drawable.vector_walking_icon,
            R.drawable.vector_train_icon,
            R.drawable.vector_cycling_icon,
            R.drawable.vector_plane_icon
        )

        /**
         * Index order matches the title order in ExtraAdapter: share, favourite places, traffic
         * finder.
         */
        val extra_icons =
            arrayOf(R.drawable.vector_share_icon, R.drawable.vector_favourite_pin_icon, R.drawable.vector_traffic_light_icon)
        val near_by_icons =
            arrayOf(R.drawable.vector_restaurant_icon, R.drawable.vector_hotel_icon, R.drawable.vector_bar_icon, R.drawable.vector_coffee_icon)

        val drive_direct_icons =
            arrayOf(R.drawable.vector_add_icon, R.drawable.vector_home_icon, R.drawable.vector_work_icon, R.drawable.vector_more_icon)

        /**
         * Home, work, favourite pin and the four near_by_icons come first, then the six
         * route_icons in the same order as above. This is a mutable ArrayList, unlike the arrays
         * above.
         */
        val place_picker_icons = arrayListOf(
            R.drawable.vector_home_icon,
            R.drawable.vector_work_icon,
            R.drawable.vector_favourite_pin_icon,
            R.drawable.vector_restaurant_icon,
            R.drawable.vector_hotel_icon,
            R.drawable.vector_bar_icon,
            R.drawable.vector_coffee_icon,

            R.drawable.vector_bus_icon,
            R.drawable.vector_car_icon,
            R.drawable.vector_walking_icon,
            R.drawable.vector_train_icon,
            R.drawable.vector_cycling_icon,
            R.drawable.vector_plane_icon
        )

    }
}
