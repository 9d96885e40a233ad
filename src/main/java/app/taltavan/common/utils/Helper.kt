package app.taltavan.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import timber.log.Timber

object Helper {

    private val PHONE_NUMBER = Regex("\\d+")

    /** The device's Android id; the server keeps fast-login accounts by it. */
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Forgets the saved session and opens the given screen as a new task. */
    @JvmStatic
    fun signOut(activity: Activity, next: Class<*>) {
        SharedPref.remove(
            activity, "ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE", "USER_DETAILS_AVAILABLE"
        )
        val intent = Intent(activity, next)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    /** Shown when a request could not reach the server. */
    @JvmStatic
    fun noNetworkToast(context: Context, t: Throwable) {
        Timber.e(t)
        Toast.makeText(context, context.getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A phone number here is digits only. */
    @JvmStatic
    fun isValidPhoneNumber(number: String): Boolean = PHONE_NUMBER.matches(number)
}
