/*
 * Two callbacks, each handed the InterstitialAd instance it concerns.
 */
package com.lornenia.adsdk;

public interface InterstitialAdListener {

	 void onFailedToReceiveInterstitial(InterstitialAd ad);


	void onReceiveInterstitial(InterstitialAd ad);

}
