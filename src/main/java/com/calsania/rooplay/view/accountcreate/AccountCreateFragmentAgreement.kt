/*
 * Shows an agreement step of account creation, where the user must check the terms box before
 * continuing and may tick both boxes at once with the agree button. onCreateView binds the views
 * and wires the listeners, and the continue button's enabled state is kept in step with the terms
 * checkbox, including after state restore. Continuing sends an analytics event when both boxes are
 * checked and navigates onward with the newsletter choice. Tapping a link inside the terms label
 * opens an info screen instead.
 */
package com.calsania.rooplay.view.accountcreate

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.ui.setClipped
import app.ui.setHaptic
import app.ui.setUnderlined
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import net.dorlebex.rooplay.R

class AccountCreateFragmentAgreement : Fragment() {

    private lateinit var header: HeaderView
    private lateinit var checkboxNewsletter: CheckBox
    private lateinit var checkboxTerms: CheckBox
    private lateinit var buttonAgree: Button
    private lateinit var buttonContinue: Button
    private lateinit var labelTerms: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_account_create_agreement, container, false)

        // header
        header = HeaderView(root.findViewById(R.id.toolbar))
        header.backButton
            .setOnClickListener {
                requireActivity().onBackPressed()
            }

        checkboxNewsletter = root.findViewById(R.id.checkbox_newsletter)
        checkboxTerms = root.findViewById(R.id.checkbox_terms)
        // The click listener runs after the box has toggled, so isChecked already holds the new
        // state and continue follows it, enabled when checked and disabled when unchecked.
        checkboxTerms.setOnClickListener {
            buttonContinue.isEnabled = checkboxTerms.isChecked
        }

        buttonAgree = root.findViewById(R.id.button_agree)
        buttonAgree.setClipped()
        buttonAgree.setHaptic()
        buttonAgree.setUnderlined()
        buttonAgree.setOnClickListener { handleAgreeClicked() }

        buttonContinue = root.findViewById(R.id.button_continue)
        buttonContinue.setClipped()
        buttonContinue.setHaptic()
        buttonContinue.setOnClickListener { handleContinueClicked() }
        // Starts disabled; onViewStateRestored runs after onCreateView and overwrites this with
        // the restored checkbox state.
        buttonContinue.isEnabled = false

        labelTerms = root.findViewById(R.id.label_terms)
        setupTermsText()

        return root
    }

    /**
     * Without this re-sync a restored checked box would sit next to a disabled continue button,
     * because a restored check state does not fire the click listener.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Back from the info page the restored terms box may be checked already.
        buttonContinue.isEnabled = checkboxTerms.isChecked
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // handlers
    private fun handleAgreeClicked() {
        // Setting isChecked in code does not fire the checkbox's OnClickListener, so continue is
        // enabled explicitly below.
        checkboxTerms.isChecked = true
        checkboxNewsletter.isChecked = true
        buttonContinue.isEnabled = true
    }

    private fun handleContinueClicked() {
        // Guards navigation even though the button should already be disabled here, so continue
        // never proceeds without the terms box checked.
        if (!checkboxTerms.isChecked) {
            return
        } else if (checkboxTerms.isChecked && checkboxNewsletter.isChecked) {
            // agreed to all
            ServiceLocator.getInstance().analytics().trackEventWithParams("funnel_ftue_agreedtoall", emptyMap())
        }

        // The newsletter flag is read at click time, so an unchecked newsletter box still
        // navigates and sends false.
        this.findNavController().navigate(
            R.id.action_fragmentAccountCreateAgreement_to_fragmentAccountCreate,
            Bundle().apply {
                // send to the next (account create) fragment
                putBoolean("NEWSLETTER_CHECKED", checkboxNewsletter.isChecked)
            }
        )
    }

    private fun setupTermsText() {
        // "Accept".length + 1 (space) = 7
        val spannable = SpannableString("Accept Privacy Policy and Terms of Service")
        val privacy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Navigate to info
                showInfo("Privacy Policy", "privacy")
            }
        }
        val terms = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Navigate to info
                showInfo("Terms of Service", "terms")
            }
        }
        // The span offsets are hard-coded against the literal text above. "Privacy Policy" covers
        // indices 7 to 21 (14 chars), " and " is 21 to 26, and "Terms of Service" is 26 to 42,
        // which is the full length. Changing the string requires updating these offsets.
        spannable.setSpan(privacy, 7, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(terms, 26, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        labelTerms.text = spannable
        // Without LinkMovementMethod the label does not pass taps to the ClickableSpans, so
        // neither link would respond.
        labelTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Opens the info screen, passing the visible title and the key that selects its content.
     */
    private fun showInfo(title: String, contentKey: String) {
        this.findNavController().navigate(
            R.id.action_fragmentAccountCreateAgreement_to_fragmentInfo,
            Bundle().apply {
                putString("CONTENT_TITLE", title)
                putString("CONTENT_KEY", contentKey)
            }
        )
    }
}
