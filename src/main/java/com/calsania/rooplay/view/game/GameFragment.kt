/*
 * Runs one game session. onCreateView fits a WebView to the game's aspect ratio and loads the game
 * through ContentController. It tells GameViewModel when play starts, is touched, pauses, resumes
 * or ends. Pause and resume always go to the view model and the controller together, whether from
 * the lifecycle or the menu. The arguments must hold APP_ID, APP_URL and APP_ASPECTRATIO; a
 * missing one throws at its !! during creation.
 */
package com.calsania.rooplay.view.game

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ToggleButton
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.bridge.ContentController
import app.ui.AspectRatioFitter
import app.ui.RestoreDefaultOrientation
import app.ui.ScreenKeepOn
import app.ui.WindowPlain
import app.ui.WindowStickyImmersive
import app.ui.setHaptic
import com.calsania.rooplay.MainActivity
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.dialog.game.GameDialog
import com.calsania.rooplay.dialog.reward.DialogApp
import net.dorlebex.rooplay.R

/**
 * Plays the game given by PlayDialog's arguments in a WebView. The menu (its button or the back key) pauses it;
 * leaving ends the play, shows the reward and, for players who are not subscribed, an ad before the home.
 */
class GameFragment : Fragment() {

    private val online = ServiceLocator.getInstance().getOnline()
    private lateinit var viewModel: GameViewModel
    private lateinit var content: ContentController

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_game, container, false)
        val args = requireArguments()
        viewModel = ViewModelProvider(this).get(GameViewModel::class.java)

        val webView: WebView = view.findViewById(R.id.web_game)
        // The fitter both picks the orientation requested from the activity and later sizes the
        // WebView to the ratio.
        val fitter = AspectRatioFitter(args.getString("APP_ASPECTRATIO")!!)
        requireActivity().requestedOrientation = fitter.GetOrientation()
        // Fitted again whenever the screen's size changes; FitView's own re-layout keeps the size.
        view.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) webView.post { fitter.FitView(webView) }
        }
        // Returning false leaves the touch to the WebView, so the game still receives it; the view
        // model only notes the interaction.
        webView.setOnTouchListener { _, _ -> viewModel.Interacted(); false }
        content = ContentController(ServiceLocator.getInstance().getLogging(), webView, Handler(Looper.getMainLooper()), setOf(), "bridge")
        // initWebView is called once here, before loadContent below.
        content.initWebView()

        val buttonFavourite: ToggleButton = view.findViewById(R.id.button_favourite)
        buttonFavourite.setHaptic()
        buttonFavourite.setOnClickListener { viewModel.Favourite() }
        view.findViewById<View>(R.id.button_menu).setOnClickListener { showMenu() }
        // The callback is tied to the view's lifecycle owner, so while this view exists the back
        // key opens the menu instead of leaving the game.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = showMenu()
        })

        viewModel.getIsFavourite().observe(viewLifecycleOwner) { buttonFavourite.isChecked = it }
        viewModel.getPlayEndResponse().observe(viewLifecycleOwner) { response ->
            DialogApp(response) { it.dismiss(); goHome() }.show(childFragmentManager, "dialog-app")
        }
        // Play is told the game id before loading starts, and Start runs only when loadContent's
        // callback fires.
        viewModel.Play(args.getString("APP_ID")!!)
        content.loadContent(args.getString("APP_URL")!!, false) { viewModel.Start() }
        return view
    }

    private fun showMenu() {
        viewModel.Pause()
        content.pause()
        GameDialog().apply {
            // Home ends the play. The end response observed above then shows the reward dialog,
            // whose dismissal calls goHome.
            onHomeClicked = { dismiss(); viewModel.End() }
            // Closing the menu undoes showMenu's pause on both the view model and the content.
            onCloseClicked = { dismiss(); viewModel.Resume(); content.resume() }
        }.show(childFragmentManager, "dialog-game")
    }

    private fun goHome() {
        // Subscribers go straight back. Others see the interstitial first, and popBackStack runs
        // in its callback.
        if (online.rpSubscription.isSubscribed) findNavController().popBackStack()
        else (requireActivity() as MainActivity).ads.ShowInterstitial { findNavController().popBackStack() }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reapplies immersive mode and keep-screen-on. onPause clears keep-screen-on,
        // and onDestroyView restores the plain window.
        requireActivity().WindowStickyImmersive()
        requireActivity().ScreenKeepOn(true)
        viewModel.Resume()
        content.resume()
    }

    override fun onPause() {
        // The view model and content are paused before super.onPause, the reverse of onResume,
        // which resumes them after super.
        viewModel.Pause()
        content.pause()
        requireActivity().ScreenKeepOn(false)
        super.onPause()
    }

    override fun onDestroyView() {
        // The content is released and the window and orientation set for the game are restored
        // once the game view is gone.
        content.deinit()
        requireActivity().WindowPlain()
        requireActivity().RestoreDefaultOrientation()
        super.onDestroyView()
    }
}
