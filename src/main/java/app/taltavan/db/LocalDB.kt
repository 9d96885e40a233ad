/*
 * Builds the Room database in the file taltavan.db, with a callback that seeds the country table
 * from a bundled JSON asset at the moment the file is created.
 */
package app.taltavan.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.taltavan.data.model.CountryModel
import com.google.gson.Gson

/** The app's database. Its countries come from assets/countries.json when it is first created. */
@Database(entities = [CountryModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {

    abstract fun countryDao(): CountryDao

    companion object {
        @JvmStatic
        fun create(context: Context): LocalDB =
            Room.databaseBuilder(context, LocalDB::class.java, "taltavan.db")
                .addCallback(object : Callback() {
                    // Runs only when the database file is first created, not on later opens, so an
                    // existing database keeps the countries it was seeded with.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        val json = context.assets.open("countries.json").bufferedReader().use { it.readText() }
                        // The ContentValues keys must equal the CountryModel property names,
                        // because Room uses those names as the column names.
                        Gson().fromJson(json, Array<CountryModel>::class.java).forEach {
                            val values = ContentValues()
                            values.put("code2Digit", it.code2Digit)
                            values.put("name", it.name)
                            values.put("dialingCode", it.dialingCode)
                            values.put("flagUrl", it.flagUrl)
                            // A null length is put as NULL and reads back as a null Int.
                            values.put("maxMobileNumberLength", it.maxMobileNumberLength)
                            values.put("minMobileNumberLength", it.minMobileNumberLength)
                            // With CONFLICT_REPLACE, a code2Digit that appears twice in the JSON
                            // overwrites the earlier row, so the last entry for that code wins.
                            db.insert("country", SQLiteDatabase.CONFLICT_REPLACE, values)
                        }
                    }
                })
                .build()
    }
}
