package com.bridano.sdkandroid.general;

import android.support.v4.app.Fragment;

/**
 *
 * Base of the fragments displayed by MovieActivity (the player and the landing).
 *
 */
public abstract class BaseFragment extends Fragment {

    /**
     * mCampaign represent the campaign displayed by the fragment
     */
    protected Campaign mCampaign;
    /**
     * mSetting represent the settings of the SDK (dictionary, trackers parameters...)
     */
    protected SettingsApp mSetting;

    /**
     * doBack is called by MovieActivity when the BACK button is pressed while the
     * fragment is on top of the back stack
     */
    public abstract void doBack();

    /**
     * setPause is called by MovieActivity when the screen is switched off.
     * Nothing to do here
     */
    public void setPause() {
        //Nothing to do here
    }

    /**
     * resume is called by MovieActivity when the user unlocks the screen.
     * Nothing to do here
     */
    public void resume() {
        //Nothing to do here
    }
}
