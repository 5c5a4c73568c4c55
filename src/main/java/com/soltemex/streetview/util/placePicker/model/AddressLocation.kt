/*
 * Carries a picked place between activities as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order: title, icon, latitude, longitude.
 */
package com.soltemex.streetview.util.placePicker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The place the picker returns: its title, the chosen icon and its coordinates.
 */
class AddressLocation(val title: String, val icon: Int?, val latitude: Double, val longitude: Double) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // writeValue and readValue keep a null icon distinct from every Int, which writeInt could
        // not.
        parcel.writeValue(icon)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AddressLocation> {
        override fun createFromParcel(parcel: Parcel) = AddressLocation(parcel)

        override fun newArray(size: Int): Array<AddressLocation?> = arrayOfNulls(size)
    }
}
