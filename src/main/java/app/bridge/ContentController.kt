/*
 * Hosts a page in an Android WebView and connects it to native code through a JavaScriptBridge
 * registered under bridgeName. initWebView installs the clients, settings and interface once.
 * loadContent then resets the bridge, clears the per-load host and scheme records and loads the
 * URL. When the page finishes, work posted to handler pauses again if needed, installs the
 * postMessage shim, enables the bridge and runs that load's onReady once. Bridge output reaches
 * the page as a DOM message event, page calls to window.postMessage reach the interface, and
 * deinit detaches everything so initWebView can run again.
 */
package app.bridge

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.logging.ILoggingProvider
import java.io.ByteArrayInputStream
import java.util.Collections
import kotlin.reflect.KCallable
import org.json.JSONException
import org.json.JSONObject

class ContentController(
        private val logger: ILoggingProvider,
        private val webView: WebView,
        private val handler: Handler,
        private val blacklistedHosts: Set<String>,
        private val bridgeName: String) {

    /**
     * Set true by initWebView and pause, and false by resume and loadContent; onPageFinished reads
     * it so a pause requested during loading is applied again once the page is up.
     */
    private var isPaused: Boolean = false
    private var isInitialized: Boolean = false
    private var url = ""
    private val bridge = JavaScriptBridge("host", handler)
    /**
     * Replaced on every loadContent and swapped for ClearOnReady right after it runs, so a later
     * onPageFinished for the same load does not call it a second time.
     */
    private var onReady: () -> Unit = DefaultOnReady

    /**
     * Reused for every outgoing message and only touched inside blocks posted to handler; each
     * call overwrites its "data" key.
     */
    private val payloadJson = JSONObject()
    // Requests are intercepted on worker threads while loadContent clears these on the main thread.
    private val loadedHosts = Collections.synchronizedSet(LinkedHashSet<String>())
    /**
     * A request must pass the https check in shouldInterceptRequest before its scheme is added, so
     * every entry here is "https".
     */
    private val loadedSchemes = Collections.synchronizedSet(LinkedHashSet<String>())

    /**
     * isInitialized is cleared first so a later initWebView performs full setup again, then the
     * page is paused and the bridge taken down.
     */
    fun deinit() {
        isInitialized = false
        pause()
        removeBridge()
    }

    private fun removeBridge() {
        // Puts back the postMessage that injectPostMessageShim saved, so page code stops calling
        // an interface that is removed on the next line.
        webView.loadUrl("javascript:(window.postMessage=window.originalPostMessage)")
        webView.removeJavascriptInterface(bridgeName)
        initBridge()
    }

    private fun addBridgeInterface() = webView.addJavascriptInterface(bridge, bridgeName)

    private fun initBridge() {
        // The bridge stays disabled after the reset until onPageFinished turns it back on for the
        // new page.
        bridge.enabled = false
        bridge.reset()

        // Sends an "init" call with no parameters; any result or error is dropped by
        // IgnoreMessage.
        callJavaScript("init", arrayOf())
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        if (isInitialized) return

        isInitialized = true
        // A new WebView starts out paused, so resume() will act on its first call.
        isPaused = true

        // White with zero alpha
        webView.setBackgroundColor(0xFFFFFF)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        addBridgeInterface()
        // Everything the bridge sends to the page goes through postMessageToPage.
        bridge.sendDelegate = { message -> postMessageToPage(message) }

        webView.webViewClient = object : WebViewClient() {
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                logger.debug("onScaleChanged newScale:[$newScale]")
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Posted to handler so the steps run in order off the callback; the shim must be
                // injected after each load because a new document brings a fresh
                // window.postMessage.
                handler.post {
                    if (isPaused) pause()
                    injectPostMessageShim()
                    bridge.enabled = true
                    onReady()
                    onReady = ClearOnReady
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
                logger.error("onReceivedError errorCode:[$errorCode] description:[$description] url:[$failingUrl]")

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // WebResourceError's code and description are read only on API 23 and above; older
                // levels log just the URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logger.error("onReceivedError errorCode:[${error.errorCode}] description:[${error.description}] url:[${request.url}]")
                } else {
                    logger.error("onReceivedError url:[${request.url}]")
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) =
                    logger.error("onReceivedHttpError url:${request.url} statusCode:${errorResponse.statusCode}")

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                logger.error("onRenderProcessGone")
                // The WebView cannot be used once its renderer is gone: it is taken out and destroyed, so the
                // system does not end the app.
                (view?.parent as? ViewGroup)?.removeView(view)
                view?.destroy()
                return true
            }

            override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {}
            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {}
            override fun onPageCommitVisible(view: WebView, url: String) {}
            override fun onLoadResource(view: WebView, url: String) {}
            override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) {}
            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean = false

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                val host: String
                val scheme: String

                Uri.parse(url).let {
                    host = it.host ?: ""
                    scheme = it.scheme ?: ""
                }

                // Filter requests to blacklisted hosts and non-https requests
                if (host in blacklistedHosts || (scheme != "https")) {
                    logger.error("filtering request for url:[$url]")
                    // The resource gets an empty body with a JavaScript MIME type instead of
                    // reaching the network.
                    return WebResourceResponse("application/javascript", "utf-8", ByteArrayInputStream(ByteArray(0)))
                }

                loadedSchemes.add(scheme)
                loadedHosts.add(host)

                // Returning null lets the WebView fetch the resource itself.
                return null
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                logger.debug("shouldOverrideUrlLoading url:[$url]")
                // Returning false keeps every navigation inside this WebView.
                return false
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Together with setSupportMultipleWindows(false), no new window is ever created for
            // the page.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                // Pop-up windows are not opened
                return false
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) =
                    logger.debug("onConsoleMessage message:[$message]")

            override fun onCloseWindow(window: WebView) = super.onCloseWindow(window)
            override fun onProgressChanged(view: WebView, newProgress: Int) {}
            override fun onReceivedTitle(view: WebView, title: String?) {}

            // Every JavaScript dialog is cancelled and reported as handled, so no dialog appears;
            // a cancelled confirm yields false to the page, and a cancelled prompt yields null.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                logger.debug("onJsAlert message:[$message]")
                result.cancel()
                return true
            }

            override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
                logger.debug("onJsBeforeUnload message:[$message]")
                result.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                logger.debug("onJsConfirm message:[$message]")
                result.cancel()
                return true
            }

            override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
                logger.debug("onJsPrompt message:[$message]")
                result.cancel()
                return true
            }

            // Only ERROR-level console output is logged, and returning true stops the WebView's
            // own console logging.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> logger.error("onConsoleMessage message:[${consoleMessage.message()}]")
                    else -> {}
                }

                return true
            }
        }

        val cacheDirPath = webView.context.cacheDir.absolutePath

        webView.settings.run {
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = false
            setAppCacheEnabled(true)
            setAppCachePath(cacheDirPath)
            blockNetworkImage = false
            blockNetworkLoads = false
            builtInZoomControls = false
            // Cached resources are used even when stale, which is why loadContent can clear the
            // cache first.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            databaseEnabled = true
            displayZoomControls = false
            domStorageEnabled = true
            setGeolocationEnabled(false)
            javaScriptCanOpenWindowsAutomatically = false
            javaScriptEnabled = true
            loadWithOverviewMode = false
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = false
            // Blocks http subresources on https pages, matching the https-only request filter
            // above.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setSupportMultipleWindows(false)
            setSupportZoom(false)
            useWideViewPort = true

            logger.debug(userAgentString)

            // The user agent is attached to crash reports as a custom key.
            FirebaseCrashlytics.getInstance().setCustomKey("show_app", userAgentString)
        }
    }

    fun injectPostMessageShim() {
        // Saves the page's postMessage, then replaces it with a function that converts its first
        // argument to a String and hands it to the bridge interface; any other arguments are
        // dropped.
        webView.loadUrl("javascript:(window.originalPostMessage=window.postMessage,window.postMessage=function(data){$bridgeName.postMessage(String(data));})")
    }

    /**
     * Has no guard, so repeated calls repeat the focus loss and onPause.
     */
    fun pause() {
        webView.dispatchWindowFocusChanged(false)
        webView.isSoundEffectsEnabled = false
        webView.onPause()
        isPaused = true
    }

    fun resume() {
        // Returning early keeps webView.onResume from running twice in a row.
        if (!isPaused) return

        webView.onResume()
        webView.isSoundEffectsEnabled = true
        webView.dispatchWindowFocusChanged(true)

        // postInvalidate requests a redraw so the resumed page is drawn again.
        webView.postInvalidate()

        isPaused = false
    }

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    /**
     * Connects a native KCallable to a method name the page can call through the bridge.
     */
    fun registerHandler(method: String, handler: KCallable<*>) = bridge.setHandler(method, handler)

    fun loadContent(url: String, clearCache: Boolean, onReady: () -> Unit) {
        logger.debug("loading content url:[$url] clearCache:[$clearCache]")

        // clearCache(true) removes disk files as well as memory, so the next load goes to the
        // network.
        if (clearCache) webView.clearCache(true)

        this.url = url
        this.onReady = onReady

        initBridge()
        isPaused = false
        loadedHosts.clear()
        loadedSchemes.clear()
        // Clears back history so navigation from the new page cannot return to earlier content.
        webView.clearHistory()
        webView.loadUrl(this.url, hashMapOf<String, String>("Accept" to "text/html"))
    }

    /**
     * Results and errors of the call are always discarded.
     */
    @Suppress("SameParameterValue")
    fun callJavaScript(method: String, parameters: Array<Any?>) =
            bridge.sendCallRequest(method, parameters, IgnoreMessage)

    private object IgnoreMessage : (Any?, String?) -> Unit {
        override fun invoke(result: Any?, error: String?) {
            // Ignore
        }
    }

    private object DefaultOnReady : () -> Unit {
        override fun invoke() {
            // Ignore
        }
    }

    /**
     * Does nothing; assigned to onReady after a load's callback has run.
     */
    private object ClearOnReady : () -> Unit {
        override fun invoke() {
            // Ignore
        }
    }

    /**
     * Runs on handler because evaluateJavascript must be called on the WebView's thread. For
     * example, message "hi" becomes {"data":"hi"}, so a listener on document receives a
     * MessageEvent with data "hi".
     */
    private fun postMessageToPage(message: String) {
        handler.post {
            try {
                payloadJson.put("data", message)
                webView.evaluateJavascript("(document.dispatchEvent(new MessageEvent('message',${payloadJson})))", null)
            } catch (e: JSONException) {
                logger.error(e.message)
            }
        }
    }
}
