package com.quavonix.sphermobile

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Holds at most one loaded interstitial. Showing it consumes it, and a new one is always requested
 * afterwards.
 */
class InterstitialAdManager(private val context: Context) {

    private var interstitialAdInstance: InterstitialAd? = null

    private val adUnitIdentifier = "ca-app-pub-0000000000000000/0000000000"

    fun fetchAd() {
        val request = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            adUnitIdentifier,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Replaces any earlier ad, so concurrent fetches leave only the last one
                    // delivered.
                    interstitialAdInstance = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Keeps any ad that another fetch has already delivered
                }
            }
        )
    }

    fun showAdIfAvailable(activity: android.app.Activity) {
        // Read into a local so the callbacks clearing the field cannot affect the null check
        // below.
        val ad = interstitialAdInstance
        if (ad != null) {
            // Cleared before it shows so the same ad is never shown twice. Dismiss or a failed
            // show then starts the next fetch.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAdInstance = null
                    fetchAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAdInstance = null
                    fetchAd()
                }
            }
            interstitialAdInstance = null
            ad.show(activity)
        } else {
            // No ad loaded yet, fetch one for the next request
            fetchAd()
        }
    }
}
