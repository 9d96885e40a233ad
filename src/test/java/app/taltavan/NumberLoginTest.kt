/*
 * Drives LoginActivity's number-login buttons under Robolectric and checks the intent each one
 * starts for PhoneVerificationActivity. After a valid click the start comes later, so the tests
 * step the main looper 300 ms before reading it. Between clicks they call nextTap so that
 * OnDelayClickListener lets the next click through. assertVerification holds the shared
 * expectations: number 9876543210 and country code 91, plus the loginAs and medium that differ per
 * button. LoginActivity.isVitok is a static flag that one test sets, so reset clears it after
 * every test.
 */
package app.taltavan

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import app.taltavan.TestSupport.app
import app.taltavan.TestSupport.idle
import app.taltavan.TestSupport.lastToast
import app.taltavan.TestSupport.launchLogin
import app.taltavan.TestSupport.nextStarted
import app.taltavan.TestSupport.nextTap
import app.taltavan.TestSupport.shown
import app.taltavan.TestSupport.switches
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.login.AgentRegistrationActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.login.PhoneVerificationActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendStub

/** Number logins reach the verification screen. */
@RunWith(RobolectricTestRunner::class)
class NumberLoginTest {

    @After
    fun reset() {
        LoginActivity.isVitok = false
    }

    /**
     * Moves the main looper's clock 300 ms ahead, enough for the delayed start in these tests.
     */
    private fun after300ms() = shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)

    private fun assertVerification(loginAs: String, medium: String) {
        // The !! fails the test with a NullPointerException when nothing has been started.
        val intent = nextStarted()!!
        assertEquals(PhoneVerificationActivity::class.java.name, intent.component?.className)
        assertEquals("9876543210", intent.getStringExtra("mobile"))
        assertEquals(loginAs, intent.getStringExtra("loginAs"))
        assertEquals(medium, intent.getStringExtra("medium"))
        // No test picks a country, so 91 is the screen's default code.
        assertEquals("91", intent.getStringExtra("countryCode"))
    }

    @Test
    fun smsLoginChecksTermsNetworkAndNumberThenOpensVerification() {
        switches("OTP_LOGIN")
        val login = launchLogin().get()
        val b = login.binding
        // With terms unticked the click stops at the terms check, before network or number are
        // looked at.
        b.loginBtn.performClick()
        assertEquals("Please accept terms and conditions.", lastToast())

        b.termsCheckbox.isChecked = true
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // Removing the active network makes the screen report no connection, and the old info is
        // kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Without this the delayed-click listener drops the next click, and lastToast would still
        // show the previous message.
        nextTap()
        b.loginBtn.performClick()
        assertEquals("No internet connection", lastToast())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        nextTap()
        b.loginBtn.performClick()
        assertEquals("Please enter your number", lastToast())

        b.customerId.setText("9876543210")
        nextTap()
        b.loginBtn.performClick()
        // A valid click starts nothing at once.
        assertNull(nextStarted())
        after300ms()
        assertVerification("USER", "SMS")
    }

    @Test
    fun whatsAppLoginOpensVerificationWithItsToast() {
        // WHATS_APP_OTP alone is enough for the WhatsApp button; OTP_LOGIN is not set here.
        switches("WHATS_APP_OTP")
        val b = launchLogin().get().binding
        b.termsCheckbox.isChecked = true
        b.customerId.setText("9876543210")
        b.loginBtnWhatsapp.performClick()
        after300ms()
        // The WhatsApp toast comes with the start, whose medium is WHATSAPP.
        assertEquals("Otp sent on whatsApp.", lastToast())
        assertVerification("USER", "WHATSAPP")
    }

    @Test
    fun nonLiveChecksTheNumberAndItsResultStartsFastLogin() {
        switches("IS_LIVE", "OTP_LOGIN")
        // The stub is needed because the fast login started below calls the server.
        val server = BackendStub(8089)
        try {
            val login = launchLogin().get()
            val b = login.binding
            b.termsCheckbox.isChecked = true
            // Letters fail the validity check with their own toast, different from the
            // empty-number one.
            b.customerId.setText("12ab")
            b.loginBtn.performClick()
            assertEquals("Please enter a valid number", lastToast())

            // The length filter keeps ten digits, so an eleventh never reaches the check.
            b.customerId.setText("98765432109")
            assertEquals("9876543210", b.customerId.text.toString())
            nextTap()
            b.loginBtn.performClick()
            after300ms()
            // Under these switches the verification screen is started for a result, unlike the
            // plain starts in the other tests.
            val forResult = shadowOf(login).nextStartedActivityForResult
            assertEquals(PhoneVerificationActivity::class.java.name, forResult.intent.component?.className)

            // RESULT_OK is expected to start nothing visible, and an empty pushes queue means no
            // /login/gcm-code request reached the stub.
            shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null)
            assertTrue(server.pushes.isEmpty())
            // This other result code starts fast login: its spinner shows, and the stub's
            // /login/gcm-code handler queues a push, polled for up to five seconds because it
            // arrives on the server thread.
            shadowOf(login).receiveResult(forResult.intent, 22012024, null)
            assertTrue(shown(b.fastLoginProgress))
            assertTrue(server.pushes.poll(5, TimeUnit.SECONDS) != null)
        } finally {
            // Frees port 8089 even when an assertion fails.
            server.stop()
        }
    }

    @Test
    fun streamerAndAgentChooseTheMediumAndAgencyCreationOpens() {
        // Set before launch so the screen builds its flagged layout; reset() clears it again.
        LoginActivity.isVitok = true
        switches("WHATS_APP_OTP", "ALLOW_AGENCY_CREATION")
        val login = launchLogin().get()
        val b = login.binding
        // The flagged layout shows its own parent and the agency button instead of loginParent.
        assertTrue(shown(b.vitokLoginParent) && shown(b.createAgentBtn) && !shown(b.loginParent))
        assertEquals("10 digit mobile number", b.phoneHint.hint)
        b.customerId.setText("9876543210")

        // The button decides loginAs, while the medium is whatever is chosen in the
        // OtpConfirmationSheet the button opens.
        for ((button, loginAs, medium) in listOf(
            Triple(b.streamerLoginBtn, "STREAMER", "WhatsApp"),
            Triple(b.agentLoginBtn, "AGENT", "SMS")
        )) {
            button.performClick()
            after300ms()
            // The sheet is found by its tag once the 300 ms step has let the screen show it.
            val sheet = login.supportFragmentManager.findFragmentByTag("OtpConfirmationSheet") as OtpConfirmationSheet
            // Idling lets the dialog build its views so its buttons are touchable.
            idle()
            // The choices are matched by their label text among the dialog's touchable Buttons.
            val choices = sheet.dialog!!.window!!.decorView.touchables.filterIsInstance<Button>()
            choices.first { it.text.toString() == medium }.performClick()
            idle()
            // The extra holds the medium in upper case, so WhatsApp becomes WHATSAPP.
            assertVerification(loginAs, medium.uppercase())
        }

        // Agency creation starts at once, with no delay step, and passes the typed number under
        // "number" along with the same code 91.
        b.createAgentBtn.performClick()
        val agency = nextStarted()!!
        assertEquals(AgentRegistrationActivity::class.java.name, agency.component?.className)
        assertEquals("9876543210", agency.getStringExtra("number"))
        assertEquals("91", agency.getStringExtra("countryCode"))
    }
}
