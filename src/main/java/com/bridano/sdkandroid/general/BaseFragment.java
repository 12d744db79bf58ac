package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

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

    /**
     *
     * Use to set the alpha value on the ViewComponents
     * On API level 10 nothing is done
     * Otherwise it applies the alpha
     * @param v is the viewComponents to set the alpha
     * @param alpha is the value to set (between 0 and 1)
     */
    @SuppressLint("NewApi")
    public void viewComponentSetAlpha(View v, float alpha) {
        // View.setAlpha exists only from API level 11, so API 10 returns without changing alpha.
        // @SuppressLint("NewApi") only silences the lint check for this call.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.GINGERBREAD_MR1) return;
        v.setAlpha(alpha);
    }

    /**
     * launchLink is use to manage how a url should be opened to the device (system or app)
     *
     * @param webviewDisabled Bolean to know if a direct URL opening should be applied
     */
    protected void launchLink(String url, boolean webviewDisabled, Bundle bundle) {
        String[] scheme = url.split(":");
        //Manage the different case of display
        //
        // User clicked on a supported URL scheme
        //
        if (!webviewDisabled && scheme.length > 0 && mSetting.checkIfProtocolIsSupported(scheme[0])) {
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        }
        //
        // User clicked on a non-supported URL scheme
        //
        else {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            launchIntent.setData(Uri.parse(url));
            // If no installed app can handle the intent, nothing opens; the click is reported as
            // an analytics error carrying the url and the campaign instead.
            if (launchIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(launchIntent);
            } else {
                // The error report carries a fixed code string with the url and the campaign text,
                // so the url that failed can be traced.
                new Analytics().sendAnalytics(BridaNoManager.getInstance(),
                        Analytics.EventType.ERROR,
                        Analytics.EventCategory.Error,
                        "2508 : URL not supported",
                        getClass().getSimpleName() + " - " + url + " - " + mCampaign.toString(),
                        BridaNoManager.getInstance().getUserInfos().getAppName());
            }

        }

    }
}
