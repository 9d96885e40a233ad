/*
 * Checks which login options LoginActivity shows for given SharedPref switches, and that
 * SplashActivity sends a saved streamer session past login. Each test stores its switches before
 * launching through the splash, then reads visibility straight from the view binding with
 * TestSupport.shown.
 */
package app.taltavan

import app.taltavan.TestSupport.launch
import app.taltavan.TestSupport.launchLogin
import app.taltavan.TestSupport.shown
import app.taltavan.TestSupport.switches
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.home.StreamerHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: which login options the screen offers. */
@RunWith(RobolectricTestRunner::class)
class LoginOptionsTest {

    @Test
    fun numberAndGoogleLoginShownWithoutFastLogin() {
        switches("OTP_LOGIN", "GOOGLE_LOGIN")
        val b = launchLogin().get().binding
        assertTrue(shown(b.inputParent) && shown(b.loginBtn) && shown(b.googleLoginBtn) && shown(b.lineView))
        // OTP and Google alone leave fast login, WhatsApp and Truecaller hidden.
        assertFalse(shown(b.fastLoginBtn) || shown(b.loginBtnWhatsapp) || shown(b.trueCallerLoginBtn))
        assertEquals("Phone number", b.phoneHint.hint)
    }

    @Test
    fun noNumberLoginHidesInputAndItsButtons() {
        switches("DEVICE_LOGIN")
        val b = launchLogin().get().binding
        // Without OTP_LOGIN the whole number input and its buttons are gone, and only fast login,
        // which DEVICE_LOGIN turns on, remains.
        assertFalse(shown(b.inputParent) || shown(b.userLoginButtons) || shown(b.googleLoginBtn))
        assertTrue(shown(b.fastLoginBtn))
    }

    @Test
    fun nonLiveHidesCountryFastLoginTruecallerAndDivider() {
        switches("IS_LIVE", "DEVICE_LOGIN", "OTP_LOGIN")
        val b = launchLogin().get().binding
        // With IS_LIVE on, fast login stays hidden even though DEVICE_LOGIN, which shows it in the
        // previous test, is also on.
        assertFalse(shown(b.countryCodeView.root) || shown(b.fastLoginBtn) || shown(b.trueCallerLoginBtn) || shown(b.lineView))
        assertTrue(shown(b.userLoginButtons) && shown(b.inputParent))
    }

    @Test
    fun savedStreamerSessionOpensStreamerHome() {
        // A saved token together with the STREAMER role makes the splash skip login entirely.
        SharedPref.setString(TestSupport.app, "AUTH_TOKEN", "token")
        SharedPref.setString(TestSupport.app, "USER_ROLE", "STREAMER")
        assertEquals(StreamerHomeActivity::class.java.name, launch().component?.className)
    }
}
