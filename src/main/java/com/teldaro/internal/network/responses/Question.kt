/*
 * Describes a question by a nullable unit, an int name, a QuestionType and its Details props. It
 * is read from JSON through a generated Moshi adapter and is Parcelable. The parcel format stores
 * unit as a presence flag plus value, type as its enum name, and props through Details' own parcel
 * methods.
 */
package com.teldaro.internal.network.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Question(
    val unit: Int?,
    val name: Int,
    val type: QuestionType,
    val props: Details
): Parcelable {

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                QuestionType.valueOf(parcel.readString()!!),
                Details.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (unit != null) {
            parcel.writeInt(1)
            parcel.writeInt(unit)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(name)
        parcel.writeString(type.name)
        // Details is written inline, so Details.CREATOR reads it back from the same position.
        props.writeToParcel(parcel, 0)
    }

}
