/*
 * Callbacks an AdView reports to, for first and refreshed ad loads, succeeding or failing.
 */
package com.lornenia.adsdk;

public interface AdListener {

	public void onFailedToReceiveAd(AdView adView);

	public void onFailedToReceiveRefreshedAd(AdView adView);

	public void onReceiveAd(AdView adView);

	public void onReceiveRefreshedAd(AdView adView);
	
}
