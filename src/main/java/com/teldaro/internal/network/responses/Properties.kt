/*
 * Holds three optional display strings, each defaulting to null. It is read from JSON through a
 * generated Moshi adapter and passed between Android components as a Parcelable.
 */
package com.teldaro.internal.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Properties(
  val captionText: String? = null,
  val buttonText: String? = null,
  val openTextPlaceholder: String? = null
): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order here must match the read order in createFromParcel.
    parcel.writeString(captionText)
    parcel.writeString(buttonText)
    parcel.writeString(openTextPlaceholder)
  }

  companion object CREATOR : Parcelable.Creator<Properties> {
    override fun createFromParcel(parcel: Parcel): Properties {
      // Arguments are positional: captionText, buttonText, then openTextPlaceholder, matching
      // writeToParcel. A null string written by writeString reads back as null.
      return Properties(parcel.readString(), parcel.readString(), parcel.readString())
    }

    override fun newArray(size: Int): Array<Properties?> {
      return arrayOfNulls(size)
    }
  }
}
