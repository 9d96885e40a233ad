package app.taltavan.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity

/**
 * The launcher. Without a saved AUTH_TOKEN it opens LoginActivity; with one it opens the home of
 * the saved USER_ROLE.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = when {
            SharedPref.getString(this, "AUTH_TOKEN").isNullOrEmpty() -> LoginActivity::class.java
            SharedPref.getString(this, "USER_ROLE") == "STREAMER" -> StreamerHomeActivity::class.java
            else -> HomeActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
