package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

/** A screen of the larger program; this build only opens it. */
class PhoneVerificationActivity : AppCompatActivity()
