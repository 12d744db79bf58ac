package com.bridano.sdkandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class MovieActivity extends FragmentActivity {

    public static String FRAGMENT_PLAYER_TAG = "playerFragment";
    public static String FRAGMENT_LANDING_TAG = "landingFragment";
    private BaseFragment mPlayerFragment = null;
    private BroadcastReceiver mReceiver = null;
    private BroadcastReceiver mReceiverPresent = null;
    private boolean mReceiverPresentRegistered = false;

    /**
     * Check signature from our sdk in order to check if it has not been tampered.
     */
    private void checkSignature(){
        // Any installed signature whose char string lacks this fragment kills the process at once;
        // exceptions are swallowed and leave it running.
        String publicKey = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature sign : info.signatures){
                if (sign.toCharsString().contains(publicKey) == false){
                    android.os.Process.killProcess(android.os.Process.myPid()); // Killing app
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        /**
         * After each BACK button, we managed a specific behavior for a specific fragment.
         * After that we call the super method
         */

        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // The back stack entry name is used as the fragment tag, which holds because the
            // player fragment is added and stacked under the same tag.
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // With an empty back stack, back is ignored; otherwise the top fragment handles it
            // first, then the activity pops and finishes.
            baseFragment.doBack();
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name in the host package, so the host build must contain the
        // vc__ layouts, animations and ids.
        setContentView(getResources().getIdentifier("vc__activity_movie", "layout", this.getPackageName()));
        Bundle bundle = getIntent().getExtras();
        Campaign campaign = null;
        SettingsApp settingsApp = null;
        int animation = -1;


        // Register the screen on receiver in order to pause the movie if the user switch off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new ScreenReceiver(this);
        registerReceiver(mReceiver, filter);

        // Registered only when onScreenStateChange receives step 1, and unregistered by step 2 or
        // onDestroy.
        mReceiverPresent = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenStateChange(2);
            }

        };


        /** Check data in params **/
        if (bundle != null) {
            campaign = (Campaign) bundle.getSerializable("campaign");
            animation = bundle.getInt("animation", -1);
            settingsApp = (SettingsApp) bundle.getSerializable("settings");
        }
        // On recreation the fragment is not re-added, and mPlayerFragment stays null, so
        // onScreenStateChange ignores every step.
        if (savedInstanceState == null) { // first time view is loaded
            mPlayerFragment = PlayerFragment.newInstance(campaign, settingsApp);
            try {
                // Falls back to vc__fade when no animation was passed or the id cannot be loaded;
                // getAnimation throws NotFoundException for an unknown id. The parser it opens is
                // closed once checked.
                if (animation == -1 || getApplicationContext() == null || getApplicationContext().getResources() == null) {
                    animation = this.getResources().getIdentifier("vc__fade", "anim", this.getPackageName());
                } else {
                    getApplicationContext().getResources().getAnimation(animation).close();
                } // Check animation ressources
            } catch (Resources.NotFoundException e) {
                animation = this.getResources().getIdentifier("vc__fade", "anim", this.getPackageName());
            }
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().setCustomAnimations(animation, this.getResources().getIdentifier("vc__slide_out_left", "anim", this.getPackageName()))
                    .add(this.getResources().getIdentifier("vc__container", "id", this.getPackageName()), mPlayerFragment, FRAGMENT_PLAYER_TAG)
                    .addToBackStack(FRAGMENT_PLAYER_TAG).commit();
        }
    }

    /**
     * Unregister Broadcast screen receiver
     */
    @Override
    public void onDestroy() {

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Still waiting for the unlock when the activity goes
        if (mReceiverPresentRegistered)
            unregisterReceiver(mReceiverPresent);
        super.onDestroy();
    }

    /**
     * Step 0 pauses playback, step 1 waits for unlock, step 2 (from mReceiverPresent on
     * ACTION_USER_PRESENT) stops waiting and resumes; other values do nothing.
     */
    public void onScreenStateChange(int step){
        if (step == 0 && mPlayerFragment != null && mPlayerFragment.isDetached() == false) {
            mPlayerFragment.setPause();
        } else if (step == 1 && mPlayerFragment != null && mPlayerFragment.isDetached() == false) {
            registerReceiver(mReceiverPresent, new IntentFilter(Intent.ACTION_USER_PRESENT));
            mReceiverPresentRegistered = true;
        } else  if (step == 2 && mPlayerFragment != null && mPlayerFragment.isDetached() == false) {
            unregisterReceiver(mReceiverPresent);
            mReceiverPresentRegistered = false;
            mPlayerFragment.resume();
        }
    }
}
