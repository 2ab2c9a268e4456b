/*
 * Its log lines, such as "Ads: banner shown", are what the tests' collected log is checked
 * against.
 */
package com.dalnonor.whichway.desktop;

import com.badlogic.gdx.Gdx;
import com.dalnonor.whichway.core.WWListener;

/**
 * Stand-in for the ad network and the store's rating prompt, which the desktop has not got. The
 * flags and weights come from system properties (ww.bannerAds, ww.interstitialAds, ww.adMax,
 * ww.adRefresh, ww.adLevel, ww.adHeight); each call is logged as what an ad service would do.
 */
public class DesktopListener implements WWListener {
    @Override
    public boolean getBannerAds() {
        return Boolean.parseBoolean(System.getProperty("ww.bannerAds", "true"));
    }
    
    @Override
    public void showAds(boolean show) {
        Gdx.app.log("Ads", show ? "banner shown" : "banner hidden");
    }
    
    @Override
    public boolean getInterstitialAds() {
        return Boolean.parseBoolean(System.getProperty("ww.interstitialAds", "true"));
    }
    
    @Override
    public void showOrLoadInterstital() {
        Gdx.app.log("Ads", "interstitial shown");
    }
    
    @Override
    public void rateMe() {
        Gdx.app.log("Store", "rating prompt shown");
    }
    
    @Override
    public int getAdMax() {
        return Integer.getInteger("ww.adMax", 10);
    }
    
    @Override
    public int getAdRefresh() {
        return Integer.getInteger("ww.adRefresh", 1);
    }
    
    @Override
    public int getAdLevel() {
        return Integer.getInteger("ww.adLevel", 3);
    }
    
    @Override
    public int getAdHeight() {
        return Integer.getInteger("ww.adHeight", 100);
    }
}
