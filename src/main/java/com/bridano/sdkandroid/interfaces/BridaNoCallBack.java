package com.bridano.sdkandroid.interfaces;

import android.support.v4.util.SimpleArrayMap;

import com.bridano.sdkandroid.general.BridaNo;

/**
 * Interface a game implements to follow the ads: campaign updates, the view appearing and
 * disappearing, and the server's validation of a completed view.
 */
public interface BridaNoCallBack {

    void bridaNoCampaignsUpdate();

    void bridaNoViewWillAppear();

    void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> data);

    void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> data);
}
