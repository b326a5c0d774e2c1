package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A country the phone number can belong to, as stored in the local database. */
@Entity(tableName = "country")
data class CountryModel(
    @PrimaryKey val code2Digit: String,
    val name: String,
    val dialingCode: String,
    val flagUrl: String?,
    val maxMobileNumberLength: Int?,
    val minMobileNumberLength: Int?
)

/** The saved IP_DETAILS: where the app was opened from. */
data class IPModel(val countryCode: String?)
