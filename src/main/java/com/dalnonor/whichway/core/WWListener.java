/*
 * Platform calls for banner and interstitial ads and a rating prompt, plus the numbers that tune
 * them; WhichWay keeps the instance it is given.
 */
package com.dalnonor.whichway.core;

/**
 * The bridge to the platform's ad network and store.
 */
public interface WWListener {
    boolean getBannerAds();
    
    void showAds(boolean show);
    
    boolean getInterstitialAds();
    
    void showOrLoadInterstital();
    
    void rateMe();
    
    int getAdMax();
    
    int getAdRefresh();
    
    int getAdLevel();
    
    /**
     * Height of the banner in pixels.
     */
    int getAdHeight();
}
