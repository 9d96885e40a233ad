/*
 * Drives fast login end to end under Robolectric. A local backend answers the screen's HTTP calls
 * and queues the push it would send, and each test hands that push to a real
 * FirebaseNotificationService, whose RxBus event the login screen consumes. Every test starts a
 * fresh backend, fixes the device id and saves a push token, then checks what the screen saves,
 * toasts and starts next.
 */
package app.taltavan

import android.content.Intent
import android.provider.Settings
import app.taltavan.TestSupport.app
import app.taltavan.TestSupport.idle
import app.taltavan.TestSupport.lastToast
import app.taltavan.TestSupport.launchLogin
import app.taltavan.TestSupport.nextStarted
import app.taltavan.TestSupport.nextTap
import app.taltavan.TestSupport.switches
import app.taltavan.TestSupport.waitFor
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.login.LoginActivity
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.BackendStub

/**
 * Fast login through the backend stand-in and a delivered push, with the saved session, refused
 * and failed logins, and leaving the screen.
 */
@RunWith(RobolectricTestRunner::class)
class FastLoginTest {

    private lateinit var server: BackendStub
    private lateinit var service: FirebaseNotificationService

    @Before
    fun start() {
        server = BackendStub(8089)
        // Fixes the value that Helper.getDeviceId reads, so the blocked-account test can name this
        // device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        switches("DEVICE_LOGIN")
        service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
        // Saves device-token as FCM_TOKEN; the backend then addresses its pushes to that token.
        service.onNewToken("device-token")
    }

    @After
    fun stop() = server.stop()

    /**
     * Goes through onMessageReceived, so only a message with both requestId and gcmCode reaches
     * RxBus.
     */
    private fun deliver(data: Map<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("device-token").setData(data).build())

    private fun tapFastLogin(login: LoginActivity) {
        // The terms box must be ticked; otherwise the tap only shows a toast and sends nothing.
        login.binding.termsCheckbox.isChecked = true
        login.binding.fastLoginBtn.performClick()
    }

    private fun requestIdOf(login: LoginActivity): String {
        tapFastLogin(login)
        // requestId comes from the backend's reply, which arrives asynchronously on the main
        // looper.
        waitFor { login.requestId.isNotEmpty() }
        return login.requestId
    }

    @Test
    fun pushedCodeLogsInAndSavesTheSession() {
        val login = launchLogin().get()
        val requestId = requestIdOf(login)
        // Polled with a timeout, so a push that never comes fails the test instead of hanging it.
        val push = server.pushes.poll(5, TimeUnit.SECONDS)!!
        assertEquals("device-token", push.token)
        assertEquals(requestId, push.data["requestId"])

        deliver(push.data)
        waitFor { SharedPref.getString(app, "AUTH_TOKEN") != null }
        assertEquals("USER", SharedPref.getString(app, "USER_ROLE"))
        assertTrue(SharedPref.getString(app, "LOGIN_RESPONSE")!!.contains("\"newUser\":true"))
        // The default passed is true, so false here means false was actually written.
        assertFalse(SharedPref.getBoolean(app, "USER_DETAILS_AVAILABLE", true))
        assertTrue(SharedPref.getString(app, "ACCOUNT_ID")!!.toLong() > 0)
        assertTrue("new_user" in AnalyticsHelper.sentEvents)
        assertEquals("Login successful", lastToast())
        val splash = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        // With AUTH_TOKEN saved and USER_ROLE set to USER, SplashActivity picks HomeActivity.
        assertEquals(HomeActivity::class.java.name, TestSupport.launch().component?.className)
    }

    @Test
    fun pushBeforeTheRequestIdStillLogsIn() {
        // The hook delivers the push as soon as the backend creates it, before the screen has the
        // request id, and login must still complete.
        server.deliver = { deliver(it.data) }
        val login = launchLogin().get()
        tapFastLogin(login)
        waitFor { SharedPref.getString(app, "AUTH_TOKEN") != null }
    }

    @Test
    fun otherRequestIgnoredAndWrongCodeShowsTheReason() {
        val login = launchLogin().get()
        val requestId = requestIdOf(login)
        // A code for a different request must be ignored, so no session appears.
        deliver(mapOf("requestId" to "another-request", "gcmCode" to "123456"))
        idle()
        // The pause and the second idle give any background call time to finish and its
        // main-thread callback time to run, before the test asserts that nothing happened.
        Thread.sleep(200)
        idle()
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))

        val code = server.pushes.poll(5, TimeUnit.SECONDS)!!.data["gcmCode"]!!
        // Picks a code that is certain to differ from the real one.
        deliver(mapOf("requestId" to requestId, "gcmCode" to if (code == "000000") "000001" else "000000"))
        waitFor { lastToast()?.contains("Invalid login code") == true }
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))
        assertTrue(login.binding.fastLoginBtn.isClickable)

        nextTap()
        // A new tap asks for a fresh request id, and that request's real code then logs in.
        assertNotEquals(requestId, requestIdOf(login))
        deliver(server.pushes.poll(5, TimeUnit.SECONDS)!!.data)
        waitFor { SharedPref.getString(app, "AUTH_TOKEN") != null }
    }

    @Test
    fun blockedAccountSignsOutToAFreshLogin() {
        // The backend refuses this device id, and the screen answers by signing out.
        server.blocked.add(Helper.getDeviceId(app))
        val login = launchLogin().get()
        requestIdOf(login)
        deliver(server.pushes.poll(5, TimeUnit.SECONDS)!!.data)
        waitFor { login.isFinishing }
        val next = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // CLEAR_TASK matches Helper.signOut, which starts the next screen as a new task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun termsAndNetworkFailures() {
        val login = launchLogin().get()
        login.binding.fastLoginBtn.performClick()
        assertEquals("Please accept terms and conditions.", lastToast())
        assertTrue(server.pushes.isEmpty())

        // Once the backend is stopped the request fails, and the screen must undo its waiting
        // state: the button works again, there is no request id, and the dialog is gone.
        server.stop()
        nextTap()
        tapFastLogin(login)
        waitFor { lastToast() == "No internet connection" }
        assertTrue(login.binding.fastLoginBtn.isClickable)
        assertTrue(login.requestId.isEmpty())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun destroyClearsCountriesAndStopsListening() {
        val controller = launchLogin()
        val login = controller.get()
        waitFor { App.countryList.isNotEmpty() }
        val requestId = requestIdOf(login)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Destroying the screen empties the shared country list and dismisses the progress dialog.
        controller.pause().stop().destroy()
        assertTrue(App.countryList.isEmpty())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val push = server.pushes.poll(5, TimeUnit.SECONDS)!!
        assertEquals(requestId, push.data["requestId"])
        // The push still arrives after destroy, but no session is saved, so the screen is no
        // longer listening.
        deliver(push.data)
        Thread.sleep(200)
        idle()
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))
    }
}
