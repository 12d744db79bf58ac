/*
 * Static counterpart of the BridaNo facade, letting callers reach the SDK without holding an
 * instance. Its init steps match BridaNo's: game id into Parameters, new BridaNoManager, optional
 * callback, then init. Play, stop and availability calls need init first. Before init, the verbose
 * flag and the callback fall back to Parameters.
 */
package com.bridano.sdkandroid.general;

import android.app.Activity;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.Map;

public class BridaNoCocos2DX {

    /**
     * Separate from the field in BridaNo, so initializing through one class leaves the other's
     * manager unset.
     */
    private static BridaNoManager mBridaNoManager = null;

    public static void init(Activity parentActivity, String gameId) {
        // Set game ID
        Parameters.getInstance().setGameId(gameId);
        // Create BridaNoManager
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        // Init BridaNoManger
        mBridaNoManager.init();
    }

    public static void init(Activity parentActivity, String gameId, BridaNoCallBack bridaNoCallBack) {
        // Set game ID
        Parameters.getInstance().setGameId(gameId);
        // Create BridaNoManager before setting the CallBack on it
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        // Init BridaNoManger
        mBridaNoManager.init();
    }

    public static void playAdForPlacement(Activity parentActivity, String placementCode, int animation) {
        mBridaNoManager.playAdForPlacement(parentActivity, placementCode, animation);
    }

    /**
     * Unlike its neighbours this method is not static, so it needs an instance; it ignores a null
     * map and writes to BridaNoManager.getInstance().
     */
    public void setUserInfos(Map<BridaNo.VCUserInfos, String> infos) {
        if (infos != null) {
            BridaNoManager.getInstance().setUserInfos(infos);
        }
    }

    /**
     * Before init the flag goes into Parameters, which init hands to the new manager.
     */
    public static void setVerboseTag(boolean verboseTag) {
        if (mBridaNoManager != null) {
            mBridaNoManager.setVerboseTag(verboseTag);
        } else {
            Parameters.getInstance().setVerboseTag(verboseTag);
        }
    }

    public static void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
        if (mBridaNoManager != null) {
            mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        } else {
            Parameters.getInstance().setBridaNoCallBack(bridaNoCallBack);
        }
    }

    public static void stop() {
        mBridaNoManager.stop();
    }

    public static boolean videoIsAvailableForPlacement(String placementCode) {
        return mBridaNoManager.videoIsAvailableForPlacement(placementCode);
    }
}
