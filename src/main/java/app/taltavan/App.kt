package app.taltavan

import android.app.Application
import app.taltavan.data.model.CountryModel
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    companion object {
        /**
         * The countries shared by the screens. LoginActivity fills it from LocalDB and clears it
         * when it is destroyed.
         */
        @JvmStatic
        val countryList = ArrayList<CountryModel>()
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
