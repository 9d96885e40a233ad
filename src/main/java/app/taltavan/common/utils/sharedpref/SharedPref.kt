/*
 * Wraps one private SharedPreferences file, looked up by name on each call. Every write goes
 * through apply, so the in-memory values change at once and the disk write is queued in the
 * background.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings and session, in one preferences file. */
object SharedPref {

    private const val PREFS_NAME = "taltavan_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    @JvmStatic
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun setString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun setBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun remove(context: Context, vararg keys: String) {
        val editor = prefs(context).edit()
        // All keys go into one editor and are written by a single apply; a key that is not present
        // is ignored.
        keys.forEach { editor.remove(it) }
        editor.apply()
    }
}
