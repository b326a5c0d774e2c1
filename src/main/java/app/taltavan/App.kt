/*
 * Application entry point: Hilt builds the app's object graph through the generated Hilt_App base,
 * and onCreate starts Firebase.
 */
package app.taltavan

import android.app.Application
import app.taltavan.data.model.CountryModel
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        // This runs before any screen or push service, so later Firebase messaging and analytics
        // calls find Firebase already started.
        FirebaseApp.initializeApp(this)
    }

    companion object {
        /** Countries from the local database, shared by the login screen and the country picker. */
        val countryList = mutableListOf<CountryModel>()
    }
}
