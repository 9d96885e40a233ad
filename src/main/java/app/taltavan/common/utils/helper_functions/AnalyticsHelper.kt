// Stand-in for the analytics and ad-attribution services, which this build does not rebuild: it
// only records the events the app sends.
package app.taltavan.common.utils.helper_functions

import android.content.Context
import timber.log.Timber

object AnalyticsHelper {

    val sentEvents = mutableListOf<String>()

    @JvmStatic
    fun sendEvent(event: String, context: Context, toAttribution: Boolean) {
        Timber.d("event %s (attribution: %s)", event, toAttribution)
        sentEvents.add(event)
    }
}
