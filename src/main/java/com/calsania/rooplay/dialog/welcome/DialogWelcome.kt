package com.calsania.rooplay.dialog.welcome

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import app.ui.setClipped
import app.ui.setHaptic

import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.avatarIconPath
import com.calsania.rooplay.util.displayName
import com.calsania.rooplay.viewmodel.ProfileViewModel

import net.dorlebex.rooplay.R

/**
 * Welcome dialog showing the current profile's avatar and name
 */
class DialogWelcome(
    private val _onCancelClicked: (self: DialogWelcome) -> Unit
) : DialogFragment() {
    // The system recreates a shown dialog through this constructor; having lost its callback, it closes in onCreate.
    constructor() : this({})

    // cache
    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser
    /**
     * Resolved when the fragment is constructed, so ServiceLocator must be set up before that.
     */
    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()

    // view
    private lateinit var _imageAvatar: ImageView
    private lateinit var _labelProfileName: TextView

    private lateinit var _buttonContinue: Button
    private lateinit var _buttonCancel: ImageButton

    // view model
    private lateinit var _accountViewModel: ProfileViewModel

    /**
     * Every close path (background tap, both buttons, back) goes through here; the dialog only
     * dismisses itself when recreated, so the callback must do it.
     */
    fun Cancel() {
        _onCancelClicked(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore: the callback is lost, so the dialog closes.
        if (savedInstanceState != null) dismiss()
        // setStyle only takes effect when called before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initialize
        val view = inflater.inflate(R.layout.dialog_welcome, container, false)

        // clicking the window background cancels the dialog
        view.setOnClickListener { Cancel() }

        // set empty listener to the dialog children so the event won't pass through (disable/block clicks)
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(NoOpClickListener)

        // avatar icon
        this._imageAvatar = view.findViewById(R.id.image_avatar)
        this._imageAvatar.setClipped()

        // label name
        this._labelProfileName = view.findViewById(R.id.label_name)

        // continue button closes the dialog
        this._buttonContinue = view.findViewById(R.id.button_continue)
        this._buttonContinue.setClipped()
        this._buttonContinue.setHaptic()
        this._buttonContinue.setOnClickListener {
            Cancel()
        }

        // cancel button closes the dialog
        this._buttonCancel = view.findViewById(R.id.button_cancel)
        this._buttonCancel.setClipped()
        this._buttonCancel.setHaptic()
        this._buttonCancel.setOnClickListener {
            Cancel()
        }

        // view model
        _accountViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        _accountViewModel.refresh()
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and the lateinit
        // views are not touched after that.
        _accountViewModel.getProfile().observe(viewLifecycleOwner, { profile ->
            // avatar icon
            val avatar = _rpUser.GetAvatarById(profile.avatar) ?: _rpUser.avatarDefault
            _imageAvatar.setImageResource(_resourceCache.getResourceId(avatarIconPath(avatar)))

            // label name
            _labelProfileName.text = displayName(profile)
        })

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            @SuppressLint("MissingSuperCall")
            override fun onBackPressed() {
                this@DialogWelcome.Cancel()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // do nothing
        }
    }
}
