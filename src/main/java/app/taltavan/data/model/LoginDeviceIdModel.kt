package app.taltavan.data.model

/** A device-id login: the pushed code and its request id, empty when none was pushed. */
data class LoginDeviceIdModel(
    val deviceId: String?,
    val gcmId: String,
    val gcmCode: String,
    val requestId: String,
    val refererRequest: RefererRequest?
)
