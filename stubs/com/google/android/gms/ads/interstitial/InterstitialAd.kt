/*
 * Stand-in for the Google Mobile Ads SDK's interstitials. A load answers later on the main thread:
 * it fails with no network that has internet, else it delivers a new ad. Showing an ad puts a
 * full-screen placeholder dialog with the word "Ad" over the activity; closing it reports the ad
 * dismissed. An ad shows once.
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    private var shown = false

    fun show(activity: Activity) {
        if (shown || activity.isFinishing) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "Ad cannot be shown"))
            return
        }
        shown = true
        val placeholder = TextView(activity).apply {
            text = "Ad"
            textSize = 48f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        }
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(placeholder)
            // Only dismissal is reported here; the real SDK's callback also reports that the ad
            // showed and records impressions and clicks.
            setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
            show()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val online = cm.getNetworkCapabilities(cm.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                if (online) {
                    callback.onAdLoaded(InterstitialAd())
                } else {
                    callback.onAdFailedToLoad(LoadAdError(2, "No network"))
                }
            }
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
