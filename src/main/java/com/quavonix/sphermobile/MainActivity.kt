/*
 * Hosts a full-screen WebView that shows a web page after a splash screen and lets the page's
 * scripts request interstitial ads. onCreate sets up the views, ad manager and WebView and hides
 * the system bars, then posts a 3.1 s task that checks for internet. With a connection it starts
 * the ad SDK, preloads an ad, loads the page and hides the splash; without one, a non-cancelable
 * dialog repeats the check. WebAppBridge, exposed to page JavaScript as NativeApp, sends ad calls
 * to the main thread through the shared uiRunner handler, which onDestroy clears. Most steps catch
 * and log exceptions instead of crashing.
 */
package com.quavonix.sphermobile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    /**
     * Every Log call in this class uses this tag.
     */
    private val TAG = "ChameleonApp"

    private val targetWebUrl = "https://webapp.example"

    /**
     * These are assigned inside onCreate's try block; if that fails, later use throws
     * UninitializedPropertyAccessException, which the per-method catch blocks only log.
     */
    private lateinit var contentWebView: WebView
    private lateinit var splashScreenWrapper: ViewGroup
    private lateinit var adManager: InterstitialAdManager

    /**
     * Bound to the main looper, so posted tasks run on the UI thread where WebView and ad calls
     * must happen.
     */
    private val uiRunner = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Swap to the actual main theme
        setTheme(R.style.Theme_Chameleon_App)
        
        // Android 11+ (API 30+) - Force android to draw behind system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        }
        
        // setTheme comes before super.onCreate and setContentView, so the inflated layout picks up
        // this theme.
        super.onCreate(savedInstanceState)

        Log.d(TAG, "Application initializing...")

        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_main)
        Log.d(TAG, "Layout setup done")

        try {
            contentWebView = findViewById(R.id.content_view)
            splashScreenWrapper = findViewById(R.id.splash_wrapper)
            adManager = InterstitialAdManager(this)
            
            Log.d(TAG, "Components initialized")

            // Configure webview
            setupContentWebView()
            Log.d(TAG, "WebView configured successfully")

            // Hide status and navigation bars
            hideSystemControls()
            Log.d(TAG, "System UI hidden")

            // Transition from Splash Loader layer at 3.1s
            uiRunner.postDelayed({
                Log.d(TAG, "Splash screen timeout reached, checking connectivity")
                verifyConnectivityAndStart()
            }, 3100)
        } catch (e: Exception) {
            Log.e(TAG, "Initialization failed", e)
            // If a lookup throws, the splash task is never posted, so the splash stays up and no
            // page loads.
            e.printStackTrace()
        }
    }

    private fun setupContentWebView() {
        try {
            val webSettings = contentWebView.settings
            // JavaScript must be on for the NativeApp bridge to be reachable from the page.
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            // Lets the page start media playback without a user tap.
            webSettings.mediaPlaybackRequiresUserGesture = false
            // Together with useWideViewPort, this zooms the page out to fit the screen width.
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            webSettings.allowFileAccess = false
            webSettings.allowContentAccess = false
            // The WebView's compatibility mode decides which HTTP resources an HTTPS page may
            // still load.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Add javascript bridge interface for custom DOM hooks
            contentWebView.addJavascriptInterface(WebAppBridge(this), "NativeApp")

            contentWebView.webViewClient = object : WebViewClient() {
                // Keep every navigation inside the web view
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Returning false makes the WebView load every link itself instead of handing
                    // it to another app.
                    return false
                }
            }

            contentWebView.webChromeClient = object : WebChromeClient() {
                // Tracks the one custom full-screen view, for example HTML5 video, that is shown
                // at a time.
                private var customContentView: View? = null
                private var customViewCallback: CustomViewCallback? = null

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    // A second request while one is shown is refused at once by reporting it
                    // hidden.
                    if (customContentView != null) {
                        callback?.onCustomViewHidden()
                        return
                    }

                    customContentView = view
                    customViewCallback = callback
                    val decorView = window.decorView as ViewGroup
                    val fullscreenContainer = FrameLayout(this@MainActivity).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        addView(customContentView)
                    }

                    // Added last to the decor view, so it draws over the WebView and the splash.
                    decorView.addView(fullscreenContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    hideSystemControls()
                }

                override fun onHideCustomView() {
                    if (customContentView == null) return
                    val decorView = window.decorView as ViewGroup
                    // This removes the decor view's last child, which is the container from
                    // onShowCustomView as long as nothing else was added to the decor view after
                    // it.
                    decorView.removeViewAt(decorView.childCount - 1)
                    customContentView = null
                    // Tells the WebView its custom view is gone so it can go back to inline
                    // display.
                    customViewCallback?.onCustomViewHidden()
                    hideSystemControls()
                }
            }

            contentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            Log.d(TAG, "WebView setup complete")
        } catch (e: Exception) {
            Log.e(TAG, "WebView setup error", e)
        }
    }

    private fun hideSystemControls() {
        try {
            // API 30+ uses the insets controller; older versions use the deprecated visibility
            // flags below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let {
                    it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    // A swipe shows the bars briefly, and then they hide again.
                    it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // IMMERSIVE_STICKY gives the same brief swipe-to-reveal behavior on older
                // versions.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        } catch (e: Exception) {
            Log.e(TAG, "System UI hide error", e)
        }
    }

    private fun verifyConnectivityAndStart() {
        try {
            if (isNetworkAvailable()) {
                Log.d(TAG, "Network available, loading content")
                initAdsAndLoadContent()
            } else {
                Log.d(TAG, "No network, showing dialog")
                displayOfflineDialog()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Connectivity check error", e)
        }
    }

    private fun isNetworkAvailable(): Boolean {
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or no capabilities for it, counts as offline.
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            // INTERNET means the network claims internet access, not that it was verified to work.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            Log.e(TAG, "Network check error", e)
            // A failed check counts as offline, so the retry dialog appears instead of the page.
            return false
        }
    }

    private fun initAdsAndLoadContent() {
        try {
            // Bootstrap SDK
            MobileAds.initialize(this) {}
            
            // Preload an interstitial
            adManager.fetchAd()

            // Load the site
            contentWebView.loadUrl(targetWebUrl)

            // Hiding the splash reveals the WebView behind it.
            splashScreenWrapper.visibility = View.GONE
            
            Log.d(TAG, "Content loaded successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Content load error", e)
            // Even if ad setup throws, the page still loads and the splash is hidden, so ad
            // failures never block the content.
            contentWebView.loadUrl(targetWebUrl)
            splashScreenWrapper.visibility = View.GONE
        }
    }

    private fun displayOfflineDialog() {
        try {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_internet, null)
            val alert = AlertDialog.Builder(this)
                .setView(dialogView)
                .create()

            // Back and outside taps cannot close it; only the button can.
            alert.setCancelable(false)
            dialogView.findViewById<Button>(R.id.dialog_action_btn).setOnClickListener {
                alert.dismiss()
                // Each tap re-runs the check, so while still offline a new dialog appears, with no
                // limit on retries.
                verifyConnectivityAndStart()
            }
            alert.show()
        } catch (e: Exception) {
            Log.e(TAG, "Dialog display error", e)
        }
    }

    // Lifecycle hooks
    override fun onPause() {
        super.onPause()
        try {
            contentWebView.onPause()
        } catch (e: Exception) {
            Log.e(TAG, "Pause error", e)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            contentWebView.onResume()
            // The bars can come back while paused, so they are hidden again on every resume.
            hideSystemControls()
        } catch (e: Exception) {
            Log.e(TAG, "Resume error", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops the pending splash and delayed ad tasks so they never run on this activity
            uiRunner.removeCallbacksAndMessages(null)
            // The WebView is destroyed only after pending tasks are dropped, so no queued task can
            // touch it afterwards.
            contentWebView.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "Destroy error", e)
        }
    }

    override fun onBackPressed() {
        try {
            // Back first steps through the WebView's history and leaves the activity only when
            // there is none.
            if (contentWebView.canGoBack()) {
                contentWebView.goBack()
            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Back press error", e)
        }
    }

    // Advertisement javascript interface
    inner class WebAppBridge(private val ctx: Context) {
        /**
         * JavascriptInterface methods run on a WebView background thread, so each call hops to the
         * UI thread before touching the ad manager.
         */
        @JavascriptInterface
        fun triggerAd() {
            runOnUiThread {
                adManager.showAdIfAvailable(this@MainActivity)
            }
        }

        @JavascriptInterface
        fun triggerAdWithDelay() {
            runOnUiThread {
                // Posted through uiRunner after 1000 ms, so onDestroy can cancel it before it
                // fires.
                uiRunner.postDelayed({
                    adManager.showAdIfAvailable(this@MainActivity)
                }, 1000)
            }
        }

        @JavascriptInterface
        fun preloadAd() {
            // Calling this again before the first load finishes starts another load; whichever
            // arrives last becomes the stored ad.
            runOnUiThread {
                adManager.fetchAd()
            }
        }
    }

    private fun toPixels(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
