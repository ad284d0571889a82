package com.teldaro.internal.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * A question's content: its text, the options to pick from (choice and rating questions) and the
 * per-question texts.
 */
@JsonClass(generateAdapter = true)
data class Details(
    val text: String,
    val options: List<Option>?,
    val properties: Properties?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Written inline by Question.writeToParcel; createFromParcel reads in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // writeTypedList records a null list as -1, so createTypedArrayList gives null back,
        // keeping null apart from an empty list.
        parcel.writeTypedList(options)
        // This flag tells createFromParcel whether Properties follows, because it is written
        // inline with no null marker.
        parcel.writeInt(if (properties != null) 1 else 0)
        properties?.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<Details> {
        override fun createFromParcel(parcel: Parcel): Details = Details(
            parcel.readString()!!,
            parcel.createTypedArrayList(Option.CREATOR),
            if (parcel.readInt() != 0) Properties.CREATOR.createFromParcel(parcel) else null
        )

        override fun newArray(size: Int): Array<Details?> = arrayOfNulls(size)
    }
}
