package app.taltavan.data.model

/** A Google or Truecaller login: the signed payload and the device's push token. */
data class LoginModel(
    var payload: String? = null,
    var signature: String? = null,
    var algorithm: String? = null,
    var gcmId: String? = null,
    var refererRequest: RefererRequest? = null
)
