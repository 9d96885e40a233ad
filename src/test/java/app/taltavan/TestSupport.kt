package app.taltavan

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Starts the app from its launcher, as a user does, and reads what it shows. */
object TestSupport {

    val app: App get() = RuntimeEnvironment.getApplication() as App

    fun switches(vararg on: String) = on.forEach { SharedPref.setBoolean(app, it, true) }

    /** Runs SplashActivity and returns the intent it started. */
    fun launch(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return shadowOf(splash).nextStartedActivity
    }

    fun launchLogin(): ActivityController<LoginActivity> {
        val intent = launch()
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets OnDelayClickListener's delay pass before the next tap. */
    fun nextTap() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    /** Runs the main looper until a reply from the backend stand-in has been handled. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${lastToast()}" }
            Thread.sleep(5)
            idle()
        }
    }

    fun shown(view: View) = view.visibility == View.VISIBLE

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
