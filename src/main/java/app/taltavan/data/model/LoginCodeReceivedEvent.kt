package app.taltavan.data.model

/** A fast-login code pushed by the server for the request it issued. */
data class LoginCodeReceivedEvent(val requestId: String, val gcmCode: String)
