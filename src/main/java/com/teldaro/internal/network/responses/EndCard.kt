/*
 * Holds the end card's two optional texts and moves them through a Parcel. writeToParcel writes
 * title and then subtitle, and createFromParcel reads them back in that same order; either text
 * may be null.
 */
package com.teldaro.internal.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * The page shown after the last question, before the survey closes itself.
 */
@JsonClass(generateAdapter = true)
data class EndCard(val title: String?, val subtitle: String?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
    }

    companion object CREATOR : Parcelable.Creator<EndCard> {
        override fun createFromParcel(parcel: Parcel): EndCard =
            EndCard(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<EndCard?> = arrayOfNulls(size)
    }
}
