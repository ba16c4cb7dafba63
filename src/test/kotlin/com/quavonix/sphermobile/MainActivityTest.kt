/*
 * Robolectric tests that start MainActivity from its launch intent and check the splash timing,
 * the offline dialog and its retry, ads requested through the page's `NativeApp` bridge,
 * full-screen video, back navigation and lifecycle forwarding. Before each test, `online()` gives
 * the active network the INTERNET capability. The activity and the stubbed ad loader both read
 * that state, so a test changes it with `network` before the step it should affect. Work posted to
 * the main looper runs only when `idle` moves the clock, which lets the tests time the splash and
 * ad steps exactly.
 */
package com.quavonix.sphermobile

import android.app.Dialog
import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The URL the activity must load once the splash ends or a retry succeeds.
     */
    private val site = "https://webapp.example"
    /**
     * The application's ConnectivityManager: its shadow is what the activity and the stubbed ad
     * load consult.
     */
    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Uptime taken just before the activity is built; `idleUntilSinceLaunch` measures from it.
     */
    private var launchedAt = 0L
    private val activity get() = controller.get()
    private val webView get() = activity.findViewById<WebView>(R.id.content_view)
    private val splash get() = activity.findViewById<View>(R.id.splash_wrapper)
    /**
     * The object the activity registered under `NativeApp`; calling it stands in for the page's
     * JavaScript calls.
     */
    private val page get() = shadowOf(webView).getJavascriptInterface("NativeApp") as MainActivity.WebAppBridge
    /**
     * Robolectric's most recently shown dialog, or null if none has shown in this test.
     */
    private val latestDialog: Dialog? get() = ShadowDialog.getLatestDialog()

    @Before
    fun online() = network(internet = true)

    /**
     * Replaces the capabilities of the current active network; without INTERNET the network still
     * exists but counts as offline.
     */
    private fun network(internet: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** As the host does: the manifest's launch intent starts the activity. */
    private fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        launchedAt = SystemClock.uptimeMillis()
        // `setup()` takes the activity through create, start and resume, and leaves delayed posts
        // queued.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Advances the main looper's clock by `millis` and runs what falls due; 0 runs only tasks
     * already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Launching itself moves the clock on a little, so the splash's time counts from before it. */
    private fun idleUntilSinceLaunch(millis: Long) = idle(launchedAt + millis - SystemClock.uptimeMillis())

    private fun barsHidden(): Boolean {
        val insets = activity.window.insetsController!!
        // Hidden means the status bars are not among the requested visible types and swiping shows
        // them only transiently.
        return insets.requestedVisibleTypes and WindowInsets.Type.statusBars() == 0 &&
            insets.systemBarsBehavior == WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun pressRetry(dialog: Dialog) = dialog.findViewById<Button>(R.id.dialog_action_btn).performClick()

    @Test
    fun splashThenSiteOnlineWithOneAdPreloaded() {
        launch()
        val info = activity.packageManager.getActivityInfo(ComponentName(activity, MainActivity::class.java), 0)
        assertEquals(R.style.Theme_Chameleon_Splash, info.theme)
        assertEquals(R.style.Theme_Chameleon_App, activity.themeResId)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(barsHidden())

        // The splash lasts 3100 ms: at launch+3099 nothing is loaded, at launch+3100 the site
        // loads and the splash is gone.
        idleUntilSinceLaunch(3099)
        assertNull(shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, splash.visibility)
        idleUntilSinceLaunch(3100)
        assertEquals(site, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, splash.visibility)

        // Delivers the ad load the activity started, so `triggerAd` has an ad to show.
        idle()
        page.triggerAd()
        assertTrue(latestDialog!!.isShowing)
    }

    @Test
    fun offlineShowsDialogWithoutNetworkOrWithoutInternet() {
        // Two ways to be offline: no active network at all, or a network lacking the INTERNET
        // capability.
        for (goOffline in listOf({ shadowOf(connectivity).setActiveNetworkInfo(null) }, { network(internet = false) })) {
            goOffline()
            launch()
            idle(3100)
            val dialog = latestDialog!!
            assertTrue(dialog.isShowing)
            // The dialog cannot be cancelled, so back cannot remove it and leave a blank screen.
            assertFalse(shadowOf(dialog).isCancelable)
            assertNull(shadowOf(webView).lastLoadedUrl)
            dialog.dismiss()
        }
    }

    @Test
    fun retryShowsFreshDialogWhileOfflineAndLoadsSiteOnceOnline() {
        network(internet = false)
        launch()
        idle(3100)
        val first = latestDialog!!
        // While still offline, retry closes the old dialog and opens a new one rather than reusing
        // it.
        pressRetry(first)
        val second = latestDialog!!
        assertNotSame(first, second)
        assertFalse(first.isShowing)
        assertTrue(second.isShowing)

        network(internet = true)
        // Once online, retry loads the site at once with no second splash wait.
        pressRetry(second)
        assertFalse(second.isShowing)
        assertEquals(site, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun pagePreloadsAndShowsAdAndClosingItFetchesTheNext() {
        launch()
        page.preloadAd()
        idle()
        page.triggerAd()
        val ad = latestDialog!!
        assertTrue(ad.isShowing)

        // Back dismisses the ad dialog, which reports the ad dismissed; the activity then requests
        // the next ad, and `idle` delivers it.
        ad.onBackPressed()
        assertFalse(ad.isShowing)
        idle()
        page.triggerAd()
        // A stubbed ad shows only once, so a different dialog proves a newly loaded ad.
        assertNotSame(ad, latestDialog)
        assertTrue(latestDialog!!.isShowing)
    }

    @Test
    fun delayedAdShowsAfter1000ms() {
        launch()
        page.preloadAd()
        idle()
        page.triggerAdWithDelay()
        // 999 ms plus the next 1 ms gives exactly the 1000 ms delay.
        idle(999)
        assertNull(latestDialog)
        idle(1)
        assertTrue(latestDialog!!.isShowing)
    }

    @Test
    fun failedLoadOrShowLeavesNoAdAndShowWithoutAdFetchesOne() {
        launch()
        // Going offline after launch makes the preload and the load started by the next trigger
        // both fail.
        network(internet = false)
        page.preloadAd()
        idle()
        page.triggerAd()
        idle()
        assertNull(latestDialog)

        network(internet = true)
        // With no ad held, a trigger only starts a load, so nothing shows until `idle` delivers
        // it.
        page.triggerAd()
        assertNull(latestDialog)
        idle()
        page.triggerAd()
        val shown = latestDialog!!
        assertTrue(shown.isShowing)

        // A second request while it shows fetches the next instead of showing it again
        page.triggerAd()
        assertSame(shown, latestDialog)
        idle()
        page.triggerAd()
        assertNotSame(shown, latestDialog)
    }

    @Test
    fun fullScreenVideoCoversWindowAndRefusesASecond() {
        launch()
        // The chrome client the activity installed on its WebView.
        val client = shadowOf(webView).webChromeClient!!
        val decor = activity.window.decorView as ViewGroup
        val hidden = mutableListOf<String>()
        val video = View(activity)

        client.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden += "first" })
        // The video is wrapped in a container added as the decor view's last child, so it draws
        // above everything else.
        assertSame(decor.getChildAt(decor.childCount - 1), video.parent)
        assertTrue(barsHidden())

        // A second request while one is showing is refused at once through its own callback; the
        // first stays.
        client.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden += "second" })
        assertEquals(listOf("second"), hidden)

        client.onHideCustomView()
        // Hiding detaches the container from the decor view and only then invokes the first
        // video's callback.
        assertNull((video.parent as View).parent)
        assertEquals(listOf("second", "first"), hidden)
    }

    @Test
    fun linksStayInWebViewAndBackWalksHistoryFirst() {
        launch()
        // False even for a null request, so every navigation stays in the WebView whatever its
        // URL.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, null as WebResourceRequest?))

        shadowOf(webView).pushEntryToHistory(site)
        shadowOf(webView).pushEntryToHistory("$site/next")
        // With two history entries, back calls `goBack` and does not finish.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lifecycleReachesWebView() {
        launch()
        controller.pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        // Shown while paused, so resume has to hide the bars again.
        activity.window.insetsController!!.show(WindowInsets.Type.statusBars())
        controller.resume()
        assertTrue(shadowOf(webView).wasOnResumeCalled())
        assertTrue(barsHidden())
        // Kept before destroy, because the getter looks the view up in the activity each time.
        val view = webView
        controller.pause().stop().destroy()
        assertTrue(shadowOf(view).wasDestroyCalled())
    }
}
