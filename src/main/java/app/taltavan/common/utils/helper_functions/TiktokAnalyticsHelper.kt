// Stand-in for TikTok's analytics service, which this build does not rebuild: it only records the
// identity it is given.
package app.taltavan.common.utils.helper_functions

import timber.log.Timber

object TiktokAnalyticsHelper {

    var identity: String? = null

    @JvmStatic
    fun setTikTokIdentity(externalId: String, email: String?) {
        Timber.d("tiktok identity %s", externalId)
        identity = externalId
    }
}
