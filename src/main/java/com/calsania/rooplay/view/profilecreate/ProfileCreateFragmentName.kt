/*
 * Binds the name text field to the name held by the view model shared with the parent fragment, in
 * both directions. Each edit calls nameChanged, and values coming back from the view model are
 * written into the field only when they differ from what it already shows. The continue button
 * only calls continueClicked.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.setClipped
import app.ui.setHaptic
import net.dorlebex.rooplay.R

class ProfileCreateFragmentName : Fragment() {

    private lateinit var _viewModel: ProfileCreateViewModel
    private lateinit var _buttonContinue: Button
    private lateinit var _inputName: EditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile_create_name, container, false)

        // ========================================================================================
        //
        // Name input
        // ========================================================================================
        _inputName = view.findViewById(R.id.input_name)
        // onTextChanged fires on every edit, including the setText call below, so restoring a name
        // from the view model also sends that same name back through nameChanged.
        _inputName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence is turned into an empty string, so nameChanged always gets a
                // non-null value.
                handleOnNameChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // ========================================================================================
        //
        // [Right side] Next button
        // ========================================================================================
        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.setClipped()
        _buttonContinue.setHaptic()

        _buttonContinue.setOnClickListener {
            handleOnContinueClicked()
        }

        _viewModel =
            ViewModelProvider(requireParentFragment())[ProfileCreateViewModel::class.java]

        _viewModel.name.observe(viewLifecycleOwner) {
            // If the view model echoes each name back, this check stops setText from triggering
            // another change and moving the cursor on every keystroke. For example, a field
            // showing Ann with Ann observed does nothing.
            if (_inputName.text.toString() != it) {
                _inputName.setText(it, TextView.BufferType.EDITABLE)
                // Moves the cursor to the end of the text, so a restored Ann gets its cursor at
                // index 3.
                _inputName.setSelection(it.length)
            }
        }

        return view
    }

    private fun handleOnContinueClicked() {
        _viewModel.continueClicked()
    }

    private fun handleOnNameChanged(name: String) {
        _viewModel.nameChanged(name)
    }
}
