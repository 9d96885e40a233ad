package app.taltavan.data.model

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson

/** The install attribution sent with every login, saved as JSON under INSTALL_REFERRER. */
data class RefererRequest(val referrer: String?) {

    companion object {
        @JvmStatic
        fun getAttributionModelFromJson(context: Context): RefererRequest? = try {
            Gson().fromJson(SharedPref.getString(context, "INSTALL_REFERRER"), RefererRequest::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
