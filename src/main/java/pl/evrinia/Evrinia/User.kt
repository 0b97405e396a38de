/*
 * Holds an email and password and makes them Parcelable so they can be carried in Intents or
 * Bundles.
 */
package pl.evrinia.Evrinia

import android.os.Parcel
import android.os.Parcelable

data class User(val email: String, val password: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // Reads the fields in the order writeToParcel wrote them; a null string becomes empty.
            return User(parcel.readString() ?: "", parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
