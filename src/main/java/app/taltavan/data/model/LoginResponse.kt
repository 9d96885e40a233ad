package app.taltavan.data.model

/** The server's answer to a login; isEmpty is true while the account has no profile details. */
data class LoginResponse(
    val id: Long,
    val authToken: String,
    val streamer: Boolean,
    val isEmpty: Boolean,
    val newUser: Boolean
)
