package com.bridano.sdkandroid.general;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

/**
 * This singleton class contain the credentials for BridaNo SDK
 */
class Parameters {

    /** SDK version **/
    private final static String SDK_VERSION = "1.0.0";

    /** Game ID token**/
    private String mGameId = null;

    /** BridaNoCallBack **/
    private BridaNoCallBack mBridaNoCallBack = null;

    /** SDK LOG MODE **/
    private boolean mVerboseTag = false;

    /** Encapsulated instance of this singleton class **/
    private static Parameters INSTANCE = null;

    /** Forbidden constructor **/
    private Parameters(){}

    /**
     * Return the unique instance of Parameters
     * If instance is null, it will be allocated
     * @return INSTANCE
     */
    public static synchronized Parameters getInstance(){

        /* Thread safe instanciation */
        if (INSTANCE == null){
            // Created lazily inside the synchronized getter, so concurrent first calls still share
            // one instance.
            INSTANCE = new Parameters();
        }
        return INSTANCE;
    }

    /**
     * Return the game token
     * @return mGameId
     */
    public synchronized String getGameId(){
        return mGameId;
    }

    /**
     * @return the SDK version
     */
    public String getSdkVersion() {
        // Not synchronized because the value is a final constant.
        return SDK_VERSION;
    }

    /**
     * Return Tag
     * @return
     */
    public synchronized boolean getVerboseTag() {
        // False until setVerboseTag is called.
        return mVerboseTag;
    }

    /**
     * Return the callBack
     * @return
     */
    public synchronized BridaNoCallBack getBridaNoCallBack() {
        // Null until setBridaNoCallBack is called, so callers must handle a missing callback.
        return mBridaNoCallBack;
    }

    /** Save game token **/
    public synchronized void setGameId(String gameId) {
        this.mGameId =  gameId;
    }

    /**
     * Set LOG MODE
     * @param verboseTag
     */
    public synchronized void setVerboseTag(boolean verboseTag) {
        this.mVerboseTag = verboseTag;
    }

    /**
     * Set the callback
     * @param bridaNoCallBack
     */
    public synchronized void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack){
        this.mBridaNoCallBack = bridaNoCallBack;
    }
}
