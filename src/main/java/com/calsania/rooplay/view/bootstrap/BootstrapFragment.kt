/*
 * Drives app start-up: the view binds its widgets, observes the activity-scoped
 * BootstrapViewModel, and starts a healthcheck. A result of "Ok" leads to login when a user secret
 * is stored or anonymous mode is configured, otherwise to the intro screen. "NeedsUpgrade" leads
 * to the upgrade screen. A successful login plays an optional splash video, then navigates by
 * subscription and profile state. Either failure shows an error dialog whose callback retries the
 * failed step.
 */
package com.calsania.rooplay.view.bootstrap

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.showErrorDialog
import com.calsania.rooplay.util.versionString
import net.dorlebex.rooplay.R

class BootstrapFragment : Fragment() {
    /**
     * Fetched in onCreateView from the activity's ViewModelProvider, so it is unusable before the
     * view exists and is shared with that activity rather than owned by this fragment.
     */
    private lateinit var _accountViewModel: BootstrapViewModel

    // UI state
    private lateinit var _progressLoad: CircularProgressIndicator
    private lateinit var _labelVersion: TextView
    private lateinit var _splashVideoView: VideoView
    private lateinit var _splashOverlay: View
    private lateinit var _loadingProgressLayer: View

    /**
     * These services are looked up from ServiceLocator when the fragment object is constructed,
     * before any view exists.
     */
    private val _config = ServiceLocator.getInstance().getConfig()
    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()
    private val _preferences = ServiceLocator.getInstance().getPreferences()
    private val _billing = ServiceLocator.getInstance().getBilling()
    private val _analytics = ServiceLocator.getInstance().analytics()
    private val _client = ServiceLocator.getInstance().getClient()
    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val _rpSubscription = ServiceLocator.getInstance().getOnline().rpSubscription

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bootstrap, container, false)

        // bind the UI
        _progressLoad = view.findViewById(R.id.progress_load)
        _progressLoad.setAnimationEnabled(true)

        _labelVersion = view.findViewById(R.id.label_version)
        _labelVersion.text = versionString(_config)

        // initialize the view model
        _accountViewModel = ViewModelProvider(requireActivity()).get(BootstrapViewModel::class.java)
        // Progress is drawn against a maximum of 100, so an emitted 40 fills 40 of 100 on the
        // indicator.
        _accountViewModel.getProgress().observe(viewLifecycleOwner, Observer {
            _progressLoad.setProgress(it.toDouble(), 100.0)
        })

        // Observers are bound to viewLifecycleOwner, so they stop with the view and are registered
        // again each time onCreateView runs.
        _accountViewModel.getHealthcheckSuccess().observe(viewLifecycleOwner, Observer {
            HandleOnHealthcheckSuccess(it)
        })
        _accountViewModel.getHealthcheckFailure().observe(viewLifecycleOwner, Observer {
            HandleOnHealthcheckFailure(it)
        })

        _accountViewModel.getLoginSuccess().observe(viewLifecycleOwner, Observer {
            HandleOnLoginSuccess()
        })
        _accountViewModel.getLoginFailure().observe(viewLifecycleOwner, Observer {
            HandleOnLoginFailure(it)
        })

        _splashVideoView = view.findViewById(R.id.splashVideoView)
        _splashOverlay = view.findViewById(R.id.splash_overlay)
        _loadingProgressLayer = view.findViewById(R.id.loading_layout)

        _accountViewModel.healthcheck()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Navigation waits for ShowOptionalSplash to call back: subscribed users go home if a profile
     * is selected, else to profile selection; unsubscribed users go to the interstitial.
     */
    private fun HandleOnLoginSuccess() {
        ShowOptionalSplash {
            if (_rpSubscription.isSubscribed) {
                if (_rpUser.isProfileSelected) {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentHome)
                } else {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentProfileSelect)
                }
            } else {
                findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentInterstitial)
            }
        }
    }

    private fun HandleOnHealthcheckSuccess(response: HealthcheckResponse) {
        // Results other than "Ok" and "NeedsUpgrade" match no branch, so nothing happens and the
        // screen stays as it is.
        when (response.result) {
            "Ok" -> {
                // The config value must equal the exact string "true"; a value such as "TRUE"
                // counts as not anonymous.
                val isAnonymous = ServiceLocator.getInstance().getConfig().getString("client.Anonymous") == "true"

                // Any non-empty stored secret, or anonymous mode, triggers login; otherwise the
                // user is sent to the intro screen.
                if(_client.storedUserSecret.length > 0 || isAnonymous) {
                    _accountViewModel.login()
                } else {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentIntro)
                }
            }
            "NeedsUpgrade" ->
                findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentUpgrade)
        }
    }

    /**
     * After the dialog's callback runs, this applies the same secret-or-anonymous decision as a
     * healthcheck "Ok", so login can be retried repeatedly.
     */
    private fun HandleOnLoginFailure(error: ServiceError) {
        showErrorDialog(error.description) {
            val isAnonymous = ServiceLocator.getInstance().getConfig().getString("client.Anonymous") == "true"

            if(_client.storedUserSecret.length > 0 || isAnonymous) {
                _accountViewModel.login()
            } else {
                findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentIntro)
            }
        }
    }

    /**
     * The dialog's callback reruns the healthcheck, restarting the whole start-up sequence.
     */
    private fun HandleOnHealthcheckFailure(error: ServiceError) {
        showErrorDialog(error.description) {
            _accountViewModel.healthcheck()
        }
    }

    private fun ShowOptionalSplash(onComplete: () -> Unit) {
        val splash = _resourceCache.getResourceId("@raw/splash")

        // A lookup result of 0 takes the no-splash branch; otherwise the id becomes an
        // android.resource URI under this app's package.
        if (splash != 0) {
            val path = "android.resource://" + activity?.packageName + "/" + splash
            val uri = Uri.parse(path)
            _splashVideoView.setVideoURI(uri)

            // White is the default when the key is absent; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            var rawPropertyHex = ServiceLocator.getInstance().getConfig().getString("client.SplashBackgroundColor", "#FFFFFF")
            val splashBackgroundColor: Int = Color.parseColor(rawPropertyHex)

            _splashOverlay.setBackgroundColor(splashBackgroundColor)
            _splashOverlay.setVisibility(View.INVISIBLE)


            // Polls every 10 ms while the video plays. Once 300 ms or less remain, it starts a 300
            // ms ARGB fade of the overlay and stops rescheduling. For example, a duration of 5000
            // at position 4750 leaves 250, which starts the fade.
            fun tickVideoAnimation(){
                val videoTimeLeft:Int = _splashVideoView.getDuration() - _splashVideoView.currentPosition;

                if (videoTimeLeft <= 300) {
                    val colorFade = ObjectAnimator.ofInt(_splashOverlay, "backgroundColor", splashBackgroundColor, 0x00ffffff)
                    colorFade.setEvaluator(ArgbEvaluator())
                    colorFade.duration = 300
                    colorFade.startDelay = 0;
                    colorFade.start()
                }else{
                    Handler().postDelayed({
                        tickVideoAnimation()
                    }, 10)
                }
            }

            // In the splash path, onComplete is called only here, so navigation waits until
            // playback ends.
            _splashVideoView.setOnCompletionListener {
                _splashOverlay.setVisibility(View.GONE)
                _loadingProgressLayer.setVisibility(View.GONE)

                onComplete()
            }

            // On prepare, the video fades in from transparent, is scaled to fill with cropping,
            // and starts; the overlay is shown, the loading layer is hidden, and polling begins.
            _splashVideoView.setOnPreparedListener {
                _splashVideoView.setAlpha(0f);
                _splashVideoView.animate().alpha(1f);

                it.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)

                _splashVideoView.start()
                _splashOverlay.setVisibility(View.VISIBLE)
                _loadingProgressLayer.setVisibility(View.GONE)

                Handler().postDelayed({
                    tickVideoAnimation()
                }, 10)
            }

        } else {
            // Without a splash video, the loading layer stays visible and navigation proceeds at
            // once.
            _splashOverlay.setVisibility(View.GONE)
            _loadingProgressLayer.setVisibility(View.VISIBLE)

            onComplete()
        }
    }
}
