package com.lornenia.adsdk;

/**
 * 插屏广告
 */
public class InterstitialAd {
}
