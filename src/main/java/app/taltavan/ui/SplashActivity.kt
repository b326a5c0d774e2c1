package app.taltavan.ui

import androidx.appcompat.app.AppCompatActivity

/** A screen of the rest of the app, which this repository does not hold: here it only opens. */
class SplashActivity : AppCompatActivity()
