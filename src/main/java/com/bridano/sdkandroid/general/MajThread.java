/*
 * Singleton timer that periodically refreshes the init settings and the campaign list through a
 * Handler. Two countdowns in milliseconds, one for init and one for campaigns, are tracked; each
 * wake subtracts the delay just waited, fires a request for every countdown at or below zero,
 * resets those to their base and sleeps until the nearer one. The bases, setting and manager must
 * be set before play, since doAction reads mSetting and mBridaNoManager.
 */
package com.bridano.sdkandroid.general;

import android.os.Handler;

class MajThread {
	private static MajThread INSTANCE = null;

	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private int mInitTimerBase = 0;
	private int mGetCampaignTimerBase = 0;
	private int mInitTimer = 0;
	private int mGetCampaignTimer = 0;
	private long mTimerDelay = 0;
	private SettingsApp mSetting = null;
	private BridaNoManager mBridaNoManager = null;

	private MajThread() {
		// With no Looper argument the Handler binds to the thread that first calls getInstance,
		// and the runnable always runs there.
		mHandler = new Handler();
		mRunnable = new Runnable() {
		    @Override
		    public void run() {
		    	doAction(mTimerDelay);
		    	// Example with bases 60000 and 90000: play waits 60000; this wake leaves init at 0
		    	// and campaigns at 30000, so only init fires; init resets to 60000, so the next
		    	// wait is 30000.
		    	mTimerDelay = getNextMinTimer();
				mHandler.postDelayed(this, mTimerDelay);
		    }
		};
	}

	private void doAction(long timeElapsed) {
		mInitTimer -= timeElapsed;
		mGetCampaignTimer -= timeElapsed;
		
		if(mInitTimer <= 0) {
			Logger.log(false, "com.bridano.sdkandroid", "Update init model", Logger.LOG_STATE.LOG_DEV);
			// Update WS init
			new SendInitRequest(mBridaNoManager, new SettingsApp(), mBridaNoManager);
		}
		
		if(mGetCampaignTimer <= 0) {
			Logger.log(false, "com.bridano.sdkandroid", "Update available campaigns", Logger.LOG_STATE.LOG_DEV);
			// Update campaigns
			new FetchCampaignsTask(mBridaNoManager, mSetting.getGetCampaingLink(), mSetting, mBridaNoManager);
		}
	}

	public static synchronized MajThread getInstance() {
		if (INSTANCE == null){
			INSTANCE = new MajThread();
		}
		return INSTANCE;
	}

	private long getNextMinTimer() {
		if(mInitTimer <= 0)
			mInitTimer = mInitTimerBase;
		
		if(mGetCampaignTimer <= 0)
			mGetCampaignTimer = mGetCampaignTimerBase;
		
		return (mGetCampaignTimer < mInitTimer) ? mGetCampaignTimer : mInitTimer; 
	}
	
	public synchronized void pause() {
		// Countdowns are not adjusted for the part of the delay already waited; play recomputes
		// the delay from their current values.
		mHandler.removeCallbacks(mRunnable);
	}

	public synchronized void play() {
		mTimerDelay = getNextMinTimer(); 
		mHandler.postDelayed(mRunnable, mTimerDelay);
	}

	public synchronized void resetGetCampaignTimer() {
		// The reset only shows at the next wake, because an already posted delay is not changed.
		mGetCampaignTimer = mGetCampaignTimerBase;
	}

	public synchronized void setGetCampaignTimerBase(int getCampaignTimerBase) {
		// The base arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
		this.mGetCampaignTimerBase = getCampaignTimerBase * 1000;
	}

	public synchronized void setInitTimerBase(int initTimerBase) {
		this.mInitTimerBase = initTimerBase * 1000;
	}

	public synchronized void setSetting(SettingsApp setting) {
		this.mSetting = setting;
	}

	public synchronized void setBridaNoManager(BridaNoManager bridaNoManager) {
		this.mBridaNoManager = bridaNoManager;
	}
}
