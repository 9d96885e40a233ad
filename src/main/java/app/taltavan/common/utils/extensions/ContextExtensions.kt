/*
 * Context extensions for a connectivity check and a short toast.
 */
package app.taltavan.common.utils.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

/** True when the device has a connected network. */
@Suppress("DEPRECATION")
fun Context.isConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the chain yields null, which is not equal to true, so the result is
    // false.
    return manager.activeNetworkInfo?.isConnected == true
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
