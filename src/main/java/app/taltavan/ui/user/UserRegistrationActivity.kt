package app.taltavan.ui.user

import androidx.appcompat.app.AppCompatActivity

/** A screen of the larger program; this build only opens it. */
class UserRegistrationActivity : AppCompatActivity()
