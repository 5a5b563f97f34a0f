/*
 * Shows an HTML page from the app's assets in a WebView, under a header titled by the
 * CONTENT_TITLE argument. The CONTENT_KEY argument picks the page file. onCreateView builds the
 * header and loads the page, then logs a view_info analytics event carrying the key.
 */
package com.calsania.rooplay.view.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.ui.readAssetText
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.header.HeaderView
import net.dorlebex.rooplay.R

class InfoFragment : Fragment() {
    /**
     * Fetched when the fragment is constructed, so the service locator must be ready before any
     * InfoFragment is created.
     */
    private val _analytics = ServiceLocator.getInstance().analytics()

    private lateinit var _header: HeaderView
    private lateinit var _web: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_info, container, false)

        // A missing key becomes an empty string, so the asset read below looks for data/.html.
        val key = arguments?.getString("CONTENT_KEY") ?: ""

        _header = HeaderView(view.findViewById(R.id.toolbar))
        _header.setTitle(arguments?.getString("CONTENT_TITLE") ?: "")
        // Tapping the header or its back arrow acts as a back press.
        _header.view.setOnClickListener {
            requireActivity().onBackPressed()
        }
        _header.backButton.setOnClickListener { requireActivity().onBackPressed() }

        _web = view.findViewById(R.id.text_content)
        _web.webViewClient = InfoWebViewClient()
        val html = readAssetText(requireActivity().assets, "data/${key}.html")
        // Using the android_res/font base lets the page load the app's bundled fonts by relative
        // path; the null MIME type and encoding fall back to the WebView defaults.
        _web.loadDataWithBaseURL("file:///android_res/font/", html, null, null, null)
        _analytics.trackEventWithParams("view_info", mapOf("key" to key))

        return view
    }

    class InfoWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return when {
                "https://www.company.example/privacy-policy/" == request?.url.toString() -> {
                    true
                }
                else -> {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
    }
}
