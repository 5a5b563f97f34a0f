/*
 * Shows a year-of-birth gate that checks its input field on every edit and, once exactly four
 * characters are typed, compares that year with the current calendar year. A passing age hides the
 * whole view, and a failing age shows a localized error dialog; the field is cleared in both
 * cases. The keyboard is opened on resume while the gate is visible and hidden on pause.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.ui.hideKeyboard
import app.ui.showKeyboard
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.showErrorDialog
import net.dorlebex.rooplay.R
import java.util.Calendar

class YearValidationView : Fragment() {

    private lateinit var _inputYear: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.view_yearvalidation, container, false)

        _inputYear = view.findViewById(R.id.year_of_birth)

        _inputYear.addTextChangedListener(object : TextWatcher {

            // Fires on every edit, including the clear at the end of a check, which yields an
            // empty string and so does nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val data = s.toString()
                this@YearValidationView.onTextChanged(data)
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int, count: Int, after: Int
            ) {
            }
        })

        return view
    }

    override fun onPause() {
        super.onPause()
        _inputYear.hideKeyboard()
    }

    /**
     * Opens the keyboard on resume so the year can be typed straight away, while the gate shows.
     */
    override fun onResume() {
        super.onResume()
        if (view?.visibility == View.VISIBLE) _inputYear.showKeyboard()
    }

    private fun onTextChanged(yearString: String) {

        // Nothing happens until exactly four characters are present; shorter or longer input is
        // ignored.
        if (yearString.length == 4) {

            // toInt throws NumberFormatException if the four characters are not a valid integer.
            val enteredYear = yearString.toInt()
            val currentYear = Calendar.getInstance()
            val actualYear = currentYear.get(Calendar.YEAR)
            // Only calendar years are compared, so the birth month is ignored: with a current year
            // of Y, entering Y minus 17 gives an age of 17 and passes, while Y minus 16 gives 16
            // and fails.
            val age = actualYear - enteredYear

            // Only ages from 17 to 200 pass the check
            if(age < 17 || age > 200) {
                showErrorDialog(ServiceLocator.getInstance().getLocalization().getString(R.string.error_verification_failed)) {}
            } else {
                // Hiding the view also keeps onResume from opening the keyboard again later.
                view?.visibility = View.GONE
                _inputYear.hideKeyboard()
            }
            // Clearing runs after both outcomes, so a failed attempt starts again from an empty
            // field.
            _inputYear.text.clear()
        }
    }
}
