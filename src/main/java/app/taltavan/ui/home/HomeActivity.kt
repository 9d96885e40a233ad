package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

/** A screen of the larger program; this build only opens it. */
class HomeActivity : AppCompatActivity()
