/*
 * Drives LoginActivity's Google button under Robolectric and plays the part of play services'
 * sign-in screen by passing activity results back to it. Each test launches the login screen
 * through the splash and taps Google with tapGoogle, which checks that the button locks and the
 * spinner shows. The test then answers with a success, a cancel or an error status. A BackendStub
 * on port 8089 is started before each test and stopped after it, so a signed-in account's login
 * reaches its /login/google route. The stub's reply decides the toast and whether AUTH_TOKEN is
 * saved.
 */
package app.taltavan

import android.content.Intent
import app.taltavan.TestSupport.app
import app.taltavan.TestSupport.launchLogin
import app.taltavan.TestSupport.lastToast
import app.taltavan.TestSupport.shown
import app.taltavan.TestSupport.switches
import app.taltavan.TestSupport.waitFor
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendStub

/**
 * Google login and the phone-number hint through play-services-auth. Play services' sign-in screen
 * is not on this host, so the test hands LoginActivity the result that screen returns.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {

    /**
     * A new stub is made for each test and binds loopback port 8089, so stop() must free the port
     * before the next test can bind it.
     */
    private lateinit var server: BackendStub

    @Before
    fun start() {
        server = BackendStub(8089)
        // These are stored in SharedPref before any screen is launched, so the screens built in
        // the test start with them on.
        switches("GOOGLE_LOGIN", "OTP_LOGIN")
    }

    /**
     * JUnit runs this even when a test fails, so a failed test does not leave the port bound.
     */
    @After
    fun stop() = server.stop()

    /** Taps Google and returns the sign-in intent it launched. */
    private fun tapGoogle(login: LoginActivity): Intent {
        // The terms box is ticked first so the tap is not stopped at the terms check.
        login.binding.termsCheckbox.isChecked = true
        login.binding.googleLoginBtn.performClick()
        // The button is disabled and the spinner shown while sign-in is pending, and the cancel
        // test checks that both are undone.
        assertFalse(login.binding.googleLoginBtn.isEnabled)
        assertTrue(shown(login.binding.googleLoginProgress))
        // Robolectric records the started intent instead of opening it, and the same intent is
        // passed back to receiveResult so the activity gets the request code it used.
        val signIn = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(SignInHubActivity::class.java.name, signIn.component?.className)
        return signIn
    }

    /** What the sign-in screen does on success: saves the account and returns it. */
    private fun signedIn(login: LoginActivity, signIn: Intent, idToken: String?) {
        // The ID token is the only argument a test varies; a null token makes the server see no
        // credentials.
        val account = GoogleSignInAccount.zaa(
            "1234", idToken, "user@example.com", "User", "User", "Name", null, Long.MAX_VALUE / 2000, "1234", emptySet()
        )
        // Play services' own store of the signed-in account, which getLastSignedInAccount reads.
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        // These are the extras the sign-in screen puts in its result, so the activity's result
        // handling sees a success status with this account.
        val result = Intent().putExtra("googleSignInAccount", account)
            .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        // This calls the activity's result handling directly on the test thread for the request
        // the tap started.
        shadowOf(login).receiveResult(signIn, android.app.Activity.RESULT_OK, result)
    }

    @Test
    fun accountLogsInThroughTheServer() {
        val login = launchLogin().get()
        signedIn(login, tapGoogle(login), "google-id-token")
        // The login reply comes back on the stub's HTTP thread, so waitFor loops the main looper
        // until the token is saved, failing after five seconds.
        waitFor { SharedPref.getString(app, "AUTH_TOKEN") != null }
        assertEquals("Login successful", lastToast())
        // After success the screen starts SplashActivity again instead of opening a home screen
        // itself.
        assertEquals(SplashActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun cancelAndRefusalReenableTheButton() {
        val login = launchLogin().get()
        val b = login.binding
        // A cancel by the user is expected to restore the button quietly, with no toast at all.
        val cancelled = Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        shadowOf(login).receiveResult(tapGoogle(login), android.app.Activity.RESULT_CANCELED, cancelled)
        assertTrue(b.googleLoginBtn.isEnabled && !shown(b.googleLoginProgress))
        // shownToastCount covers the whole test, so zero here also means that launching showed no
        // toast.
        assertEquals(0, ShadowToast.shownToastCount())

        // Any other failure status is expected to be toasted by the name of its status code, here
        // NETWORK_ERROR.
        val failed = Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.NETWORK_ERROR))
        // tapGoogle can only pass again because the cancel re-enabled the button, and each round
        // needs a fresh tap and intent.
        shadowOf(login).receiveResult(tapGoogle(login), android.app.Activity.RESULT_CANCELED, failed)
        assertEquals("NETWORK_ERROR", lastToast())

        // A success without an ID token still reaches the server, where the stub answers 400 with
        // the reason Missing credentials, and the toast carries that reason.
        signedIn(login, tapGoogle(login), null)
        waitFor { lastToast()?.contains("Missing credentials") == true }
        assertTrue(b.googleLoginBtn.isEnabled && !shown(b.googleLoginProgress))
        // A refused login saves no token.
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))
    }

    @Test
    fun failedPhoneNumberHintShowsNothing() {
        val login = launchLogin().get()
        // With OTP_LOGIN on, the number field is visible, and the phone-number hint request cannot
        // succeed on this host.
        assertTrue(shown(login.binding.inputParent))
        // Lets the pending callbacks of the hint request run before the field is checked.
        TestSupport.idle()
        // The failed hint must neither fill the field nor show a toast.
        assertEquals("", login.binding.customerId.text.toString())
        assertNull(lastToast())
    }
}
