package app.taltavan.service

import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's login calls. */
interface ApiService {

    /** Asks for a fast-login request id; the server pushes its code to the gcmId token. */
    @POST("login/gcm-code")
    fun sendGcmCode(@Query("gcmId") gcmId: String): Call<OtpModelV1>

    @POST("login/device/v1")
    fun validateWithDeviceIdv1(@Body model: LoginDeviceIdModel): Call<LoginResponse>

    @POST("login/device")
    fun validateWithDeviceId(@Body model: LoginDeviceIdModel): Call<LoginResponse>

    @POST("login/google")
    fun validateWithGoogle(@Body model: LoginModel): Call<LoginResponse>

    @POST("login/truecaller")
    fun validateWithTrueCaller(@Body model: LoginModel): Call<LoginResponse>
}
