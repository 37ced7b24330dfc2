/*
 * Holds a language's display name and code and is Parcelable so it can travel in a Bundle. The
 * parcel constructor reads the two strings in the same order writeToParcel writes them, and
 * CREATOR rebuilds instances from a parcel.
 */
package com.galbenor.mytranslate.model

import android.os.Parcel
import android.os.Parcelable

data class MyLanguage(var name: String?, var code: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyLanguage> {
        override fun createFromParcel(parcel: Parcel): MyLanguage {
            return MyLanguage(parcel)
        }

        override fun newArray(size: Int): Array<MyLanguage?> {
            return arrayOfNulls(size)
        }
    }
}
