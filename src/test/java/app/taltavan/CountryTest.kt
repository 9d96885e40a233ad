/*
 * Robolectric tests of the login screen's country handling: the preset taken from the saved
 * IP_DETAILS, the picker sheet, and the maximum and minimum phone-number lengths the screen keeps.
 * Each test saves an IP record, launches the screen, and waits until the shared country list is
 * filled before reading views or private fields.
 */
package app.taltavan

import android.widget.ListView
import app.taltavan.TestSupport.app
import app.taltavan.TestSupport.idle
import app.taltavan.TestSupport.launchLogin
import app.taltavan.TestSupport.waitFor
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.login.LoginActivity
import android.text.InputFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The country preset from the saved IP, the picker, and the number length rules. */
@RunWith(RobolectricTestRunner::class)
class CountryTest {

    /**
     * The shared list outlives each activity, so it is emptied first; otherwise the wait in
     * presetFrom would pass before this launch had loaded its countries.
     */
    @Before
    fun forgetCountries() = App.countryList.clear()

    /**
     * Reads the screen's private length fields by reflection and returns them as max to min.
     */
    private fun lengths(login: LoginActivity): Pair<Int, Int> {
        fun field(name: String) = LoginActivity::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.getInt(login)
        return field("maxMobileNumberLength") to field("minMobileNumberLength")
    }

    /**
     * single() also checks that the number field carries exactly one input filter.
     */
    private fun filterMax(login: LoginActivity) =
        (login.binding.customerId.filters.single() as InputFilter.LengthFilter).max

    private fun presetFrom(ipDetails: String): LoginActivity {
        SharedPref.setString(app, "IP_DETAILS", ipDetails)
        val login = launchLogin().get()
        waitFor { App.countryList.isNotEmpty() }
        // Lets main-thread work queued after loading, such as applying the preset, run before the
        // assertions.
        idle()
        return login
    }

    @Test
    fun savedIpSelectsItsCountry() {
        val login = presetFrom("{\"countryCode\":\"gb\"}")
        assertEquals("+44", login.binding.countryCodeView.tvCode.text.toString())
        // GB gives a maximum of 10 digits and a minimum of 9.
        assertEquals(10 to 9, lengths(login))
        // The flag image is set asynchronously, so the test waits for it instead of asserting at
        // once.
        waitFor { login.binding.countryCodeView.ivFlag.drawable != null }
    }

    @Test
    fun unmatchedOrUnreadableIpKeepsIndia() {
        for (saved in listOf("{\"countryCode\":\"zz\"}", "not json")) {
            val login = presetFrom(saved)
            assertEquals("+91", login.binding.countryCodeView.tvCode.text.toString())
            // An unknown code and unreadable JSON both fall back to India's code, with the default
            // lengths 17 and 4.
            assertEquals(17 to 4, lengths(login))
            // Cleared so that the next iteration's wait sees a fresh load.
            App.countryList.clear()
        }
    }

    @Test
    fun pickedCountryReplacesCodeAndLengthFilter() {
        val login = presetFrom("{}")
        assertEquals(17, filterMax(login))
        // Clicking the country-code row opens the sheet, tagged with the sheet class's simple
        // name.
        login.binding.countryCodeView.root.performClick()
        idle()
        val sheet = login.supportFragmentManager
            .findFragmentByTag(CountrySelectionBottomSheet::class.java.simpleName) as CountrySelectionBottomSheet
        val list = sheet.view as ListView
        assertEquals(4, list.adapter.count)
        val us = (0 until list.adapter.count).first { list.adapter.getItem(it) == "United States (+1)" }
        list.performItemClick(list.getChildAt(us), us, us.toLong())
        idle()
        assertEquals("+1", login.binding.countryCodeView.tvCode.text.toString())
        assertEquals(10, filterMax(login))
        assertFalse(sheet.isAdded)
    }

    @Test
    fun phoneNumberLengthRules() {
        val login = presetFrom("{}")
        fun pick(code: String, max: Int?, min: Int?): Pair<Int, Int> {
            login.onBottomSheetDismissed(CountryModel(code, code, "+0", "", max, min))
            return lengths(login)
        }
        // For IN the model's 15 and 4 are ignored and both lengths are 10.
        assertEquals(10 to 10, pick("IN", 15, 4))
        assertEquals(12 to 6, pick("DE", 12, 6))
        // A minimum of 15 above the maximum of 12 gives 4; a null maximum gives 17; a maximum of 3
        // with a minimum of 2 gives both defaults, 17 and 4.
        assertEquals(12 to 4, pick("DE", 12, 15))
        assertEquals(17 to 8, pick("DE", null, 8))
        assertEquals(17 to 4, pick("DE", 3, 2))
    }
}
