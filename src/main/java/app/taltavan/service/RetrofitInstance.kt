/*
 * Lazily builds one Retrofit ApiService and keeps it for the whole process.
 */
package app.taltavan.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.taltavan.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {

    /**
     * Null until the first call; the synchronized getter keeps two threads from building the
     * service twice.
     */
    private var loginService: ApiService? = null

    /** The backend at the base_url setting; replies come on the main thread. */
    @JvmStatic
    @Synchronized
    fun getLoginService(context: Context): ApiService {
        // Callbacks are posted to the main looper, so enqueue callbacks may touch views directly.
        // Retrofit's baseUrl throws when the URL lacks a trailing slash.
        return loginService ?: Retrofit.Builder()
            .baseUrl(context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(ApiService::class.java)
            .also { loginService = it }
    }
}
