/*
 * Receives push-token updates and data messages from Firebase Cloud Messaging. Each new token is
 * saved under FCM_TOKEN, where getToken reads it back; fetchFCMToken asks for the current token
 * and saves it the same way. A data message carrying both requestId and gcmCode becomes a
 * LoginCodeReceivedEvent on the injected RxBus, which reaches whatever subscriber exists at that
 * moment.
 */
package app.taltavan.service

import android.content.Context
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/** Keeps the push token, and hands a pushed fast-login code to RxBus. */
@AndroidEntryPoint(FirebaseMessagingService::class)
class FirebaseNotificationService : Hilt_FirebaseNotificationService() {

    /**
     * Hilt fills this in the service's onCreate, so it is set before any message callback runs.
     */
    @Inject
    lateinit var rxBus: RxBus

    override fun onNewToken(token: String) {
        SharedPref.setString(this, FCM_TOKEN, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val requestId = remoteMessage.data["requestId"]
        val gcmCode = remoteMessage.data["gcmCode"]
        // A message missing either key is dropped. The request id is not checked here; matching it
        // against the pending request is up to the subscriber.
        if (requestId != null && gcmCode != null) {
            rxBus.send(LoginCodeReceivedEvent(requestId, gcmCode))
        }
    }

    companion object {
        private const val FCM_TOKEN = "FCM_TOKEN"

        /** Starts a token fetch; the token is saved when it comes. */
        @JvmStatic
        fun fetchFCMToken(context: Context) {
            // Uses the application context, so the pending listener does not keep an activity
            // alive.
            val appContext = context.applicationContext
            // If getting the messaging instance throws, the error is only logged and no token is
            // saved.
            try {
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { SharedPref.setString(appContext, FCM_TOKEN, it) }
                    .addOnFailureListener { Timber.e(it) }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        /** The saved token, empty until one has come. */
        @JvmStatic
        fun getToken(context: Context): String = SharedPref.getString(context, FCM_TOKEN) ?: ""
    }
}
