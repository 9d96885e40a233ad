package app.taltavan.data.model

import com.google.gson.Gson
import retrofit2.Response

/** Reads the reason out of an error reply: the body's "reason", else the HTTP message. */
object ErrorHandler {

    data class ErrorResponse(val reason: String?)

    @JvmStatic
    fun parseError(response: Response<*>): ErrorResponse {
        val body = response.errorBody()?.string()
        val parsed = try {
            Gson().fromJson(body, ErrorResponse::class.java)
        } catch (e: Exception) {
            null
        }
        return if (parsed?.reason.isNullOrEmpty()) ErrorResponse(response.message()) else parsed!!
    }
}
