package app.taltavan.data.model

/** The server's answer to sendGcmCode: the id of the request whose code it pushes. */
data class OtpModelV1(val requestId: String)
