/*
 * Stores one row per user in the bk_user_extra Room table: the current group, book set, book and
 * optional project, whether the selection is a book or a project, and the digital and fingerprint
 * unlock settings. The object also travels between Android components as a Parcelable. The parcel
 * constructor reads the twelve values in the same order that writeToParcel writes them, so both
 * lists must change together. Jackson JSON leaves out the two unlock fields.
 */
package com.belnerel.bk.db.table

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.annotation.JsonIgnore

@Entity(tableName = "bk_user_extra")
class UserExtra(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId: String = "",
    @ColumnInfo(name = "curr_group_id")
    var currGroupId: String = "",
    @ColumnInfo(name = "curr_book_set_id")
    var currBookSetId: String = "",
    @ColumnInfo(name = "curr_book_id")
    var currBookId: String = "",
    @ColumnInfo(name = "curr_project_id")
    var currProjectId: String? = null,
    @ColumnInfo(name = "curr_type", defaultValue = "$CURR_TYPE_BOOK")
    var currType: Int = CURR_TYPE_BOOK,
    @ColumnInfo(name = "use_commodity", defaultValue = "1")
    var useCommodity: Int = 1,
    @ColumnInfo(name = "digital_pwd")
    @JsonIgnore
    var digitalPwd: String? = null,
    @ColumnInfo(name = "open_fingerprint_pwd")
    @JsonIgnore
    var openFingerprintPwd: Int = 0,
    @ColumnInfo(name = "add_time")
    var addTime: String = "",
    @ColumnInfo(name = "update_time")
    var updateTime: String = "",
    @ColumnInfo(name = "operator_type")
    var operatorType: Int = 0
): Parcelable {
    /**
     * The companion is named CREATOR so Kotlin exposes it as the static CREATOR field that Android
     * uses to rebuild parcels. It also holds the currType values, one of which is the column
     * default.
     */
    companion object CREATOR : Parcelable.Creator<UserExtra> {
        const val CURR_TYPE_BOOK = 1
        const val CURR_TYPE_PROJECT = 2

        override fun createFromParcel(parcel: Parcel): UserExtra {
            return UserExtra(parcel)
        }

        override fun newArray(size: Int): Array<UserExtra?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each `!!` throws if a non-null field reads back as null. Only currProjectId and digitalPwd
     * may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either value means no password is
     * set.
     */
    fun hasDigitalPwd(): Boolean {
        return !TextUtils.isEmpty(digitalPwd)
    }

    /**
     * Only exactly 1 counts as enabled; the default 0, or any other value such as 2, gives false.
     */
    fun hasFingerprintPwd(): Boolean {
        return openFingerprintPwd == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(currGroupId)
        parcel.writeString(currBookSetId)
        parcel.writeString(currBookId)
        parcel.writeString(currProjectId)
        parcel.writeInt(currType)
        parcel.writeInt(useCommodity)
        parcel.writeString(digitalPwd)
        parcel.writeInt(openFingerprintPwd)
        parcel.writeString(addTime)
        parcel.writeString(updateTime)
        parcel.writeInt(operatorType)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
