package com.fenvotor.android.adapter

import android.os.Parcel
import android.os.Parcelable

/**
 * Position of an entry in a sectioned list or pager: its row within its section. item is the
 * same index as row, under the name collection views use. Two paths are equal when row and
 * section are.
 */
data class CCIndexPath(@JvmField val row: Int, @JvmField val section: Int) : Parcelable {

    @JvmField
    val item: Int = row

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(row)
        dest.writeInt(section)
    }

    companion object CREATOR : Parcelable.Creator<CCIndexPath> {
        /** The arguments are row, then section. */
        fun create(row: Int, section: Int): CCIndexPath = CCIndexPath(row, section)

        override fun createFromParcel(source: Parcel): CCIndexPath = CCIndexPath(source.readInt(), source.readInt())

        override fun newArray(size: Int): Array<CCIndexPath?> = arrayOfNulls(size)
    }
}
