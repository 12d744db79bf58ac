/*
 * Public singleton entry point for the ad SDK. Each init stores the game id in the shared
 * Parameters singleton, builds a new BridaNoManager over those Parameters, optionally attaches a
 * callback, and then runs the manager's init. Later calls forward to that manager. The verbose
 * flag and the callback can be set before init, in which case they go into Parameters instead.
 */
package com.bridano.sdkandroid.general;

import android.app.Activity;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.Map;

public class BridaNo {

    /** Types *****************************************************************/
    // Enums

    public enum VCStatusCode {
        VC_STATUS_CODE_SUCCESS,
        VC_STATUS_CODE_CANCEL,
        VC_STATUS_CODE_ERROR,
    }

    public enum VCUserInfos {
        VC_USER_GENDER,
        VC_USER_BIRTH_YEAR,
        VC_USER_APP_ID,
    }

    /**
     * UserInfos.setGender compares against these constant names as strings, so a gender value maps
     * only when it equals one of them exactly.
     */
    public enum VCUserGender {
        VC_USER_GENDER_MALE,
        VC_USER_GENDER_FEMALE,
        VC_USER_GENDER_UNDEFINED,
    }

    public enum VCData {
        VC_DATA_STATUS_CODE,
        VC_DATA_REWARD,
    }

    // Attributes

    private BridaNoManager mBridaNoManager = null;

    // Singleton

    // Get instance
    public static synchronized BridaNo getInstance() {
        // Created lazily; the method is synchronized so concurrent first calls still produce a
        // single instance.
        if (BridaNo.INSTANCE == null) {
            BridaNo.INSTANCE = new BridaNo();
        }

        return BridaNo.INSTANCE;
    }

    // Don't allow to create external BridaNo
    private BridaNo() {
    }

    private static BridaNo INSTANCE = null;

    // Public Methods

    public void init (Activity parentActivity, String gameId) {
        // Set game ID
        Parameters.getInstance().setGameId(gameId);
        // Create BridaNoManager
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        // Init BridaNoManger
        mBridaNoManager.init();
    }

    /**
     * Calling either init again replaces the manager with a fresh one.
     */
    public void init (Activity parentActivity, String gameId, BridaNoCallBack bridaNoCallBack) {
        // Set game ID
        Parameters.getInstance().setGameId(gameId);
        // Create BridaNoManager
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        // Set the CallBack
        mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        // Init BridaNoManger
        mBridaNoManager.init();
    }

    /**
     * Requires a prior init: until then mBridaNoManager is null, and this call throws
     * NullPointerException, as do stop and videoIsAvailableForPlacement.
     */
    public void playAdForPlacement(Activity parentActivity, String placementCode, int animation) {
        mBridaNoManager.playAdForPlacement(parentActivity, placementCode, animation);
    }

    /**
     * Writes through BridaNoManager.getInstance() rather than through the manager built by init; a
     * null map is ignored.
     */
    public void setUserInfos(Map<VCUserInfos, String> infos) {
        if (infos != null) {
            BridaNoManager.getInstance().setUserInfos(infos);
        }
    }

    public void setVerboseTag(boolean verboseTag) {
        if (mBridaNoManager != null) {
            mBridaNoManager.setVerboseTag(verboseTag);
        } else {
            Parameters.getInstance().setVerboseTag(verboseTag);
        }
    }

    public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
        if (mBridaNoManager != null) {
            mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        } else {
            Parameters.getInstance().setBridaNoCallBack(bridaNoCallBack);
        }
    }

    public void stop() {
        mBridaNoManager.stop();
    }

    public boolean videoIsAvailableForPlacement(String placementCode) {
        return mBridaNoManager.videoIsAvailableForPlacement(placementCode);
    }
}
