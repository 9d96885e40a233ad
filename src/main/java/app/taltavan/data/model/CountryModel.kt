package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A country row of LocalDB; the number lengths bound the national number. */
@Entity(tableName = "country")
data class CountryModel(
    @PrimaryKey val code2Digit: String,
    val name: String,
    val dialingCode: String,
    val flagUrl: String,
    val maxMobileNumberLength: Int?,
    val minMobileNumberLength: Int?
)
