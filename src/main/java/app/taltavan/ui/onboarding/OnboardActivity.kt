package app.taltavan.ui.onboarding

import androidx.appcompat.app.AppCompatActivity

/** A screen of the larger program; this build only opens it. */
class OnboardActivity : AppCompatActivity()
