package com.bridano.sdkandroid.general;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 *
 * Activity which displays a link of the campaign inside the app, with the overflow actions
 * (share, open in browser, custom links) of the campaign in its action bar.
 *
 */
public class WebViewActivity extends Activity {

    /**
     * Ids of the overflow menu items. The custom links are in the group MENU_CUSTOM with their
     * index as id.
     */
    private static final int MENU_SHARE = Menu.FIRST;
    private static final int MENU_BROWSER = Menu.FIRST + 1;
    private static final int MENU_CUSTOM = Menu.FIRST + 2;
    /**
     * mWebView represent the WebView which loads the url given in "urlWebview"
     */
    private WebView mWebView;
    /**
     * mLoadingTextView represent the loading text displayed until the page has finished
     */
    private TextView mLoadingTextView;
    /**
     * mSettings represent the settings of the SDK given in "settingsApp"
     */
    private SettingsApp mSettings;
    /**
     * mCampaign represent the campaign given in "campaign"
     */
    private Campaign mCampaign;

    /**
     * startShare opens the system share sheet with the share text and the share url
     *
     * @param activity    the activity which starts the share sheet
     * @param shareString the text to share
     * @param shareUrl    the url to share, the lead url is used when it is null
     * @param title       the title of the share sheet
     * @param leadUrl     the lead url of the campaign
     */
    public static void startShare(Activity activity, String shareString, String shareUrl, String title, String leadUrl) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString + " " + (shareUrl != null ? shareUrl : leadUrl));
        activity.startActivity(Intent.createChooser(sharingIntent, title));
    }

    /**
     * onCreate is part of the lifecycle of the Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are looked up by name in the host package, like the other screens.
        setContentView(getResources().getIdentifier("vc__activity_webview", "layout", getPackageName()));
        mWebView = (WebView) findViewById(getResources().getIdentifier("vc__webview_web_view", "id", getPackageName()));
        mLoadingTextView = (TextView) findViewById(getResources().getIdentifier("vc__webview_loading_txt", "id", getPackageName()));

        Bundle bundle = getIntent().getExtras();
        mSettings = (SettingsApp) bundle.getSerializable("settingsApp");
        mCampaign = (Campaign) bundle.getSerializable("campaign");

        if (mCampaign.getWebviewTitle() != null) {
            setTitle(mCampaign.getWebviewTitle());
        }
        mLoadingTextView.setText(mSettings.getDictionnaryForKey("android_webview_loading"));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] scheme = url.split(":");
                // A supported scheme stays in the WebView, any other one goes to the system
                if (scheme.length > 0 && mSettings.checkIfProtocolIsSupported(scheme[0])) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingTextView.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(bundle.getString("urlWebview"));
    }

    /**
     * onCreateOptionsMenu builds the overflow menu from the options of the campaign.
     * There is no menu when the campaign has no action to display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mCampaign.displayActionOverflow()) return false;
        if (mCampaign.getPresentShareOption()) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, mSettings.getDictionnaryForKey("android_webview_actionsheet_share"));
        }
        if (mCampaign.getPresentBrowserOption()) {
            menu.add(Menu.NONE, MENU_BROWSER, Menu.NONE, mSettings.getDictionnaryForKey("android_webview_actionsheet_browser"));
        }
        CustomLink[] customLinks = mCampaign.getCustomActivities();
        if (customLinks != null) {
            for (int i = 0; i < customLinks.length; i++) {
                menu.add(MENU_CUSTOM, i, Menu.NONE, customLinks[i].getTitle());
            }
        }
        return true;
    }

    /**
     * onMenuOpened tracks that the user has opened the overflow menu
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        sendTracker(Campaign.TrackersType.AdWebViewClickThruActionButton);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * onOptionsItemSelected tracks and runs the action chosen in the overflow menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == MENU_CUSTOM) {
            sendTracker(Campaign.TrackersType.AdWebViewClickThruCustomActivity);
            CustomLink customLink = mCampaign.getCustomActivities()[item.getItemId()];
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customLink.getUrl())));
            return true;
        } else if (item.getItemId() == MENU_SHARE) {
            sendTracker(Campaign.TrackersType.AdWebViewClickThruShareButton);
            startShare(this, mCampaign.getShareString(), mCampaign.getShareUrl(),
                    mSettings.getDictionnaryForKey("android_webview_actionsheet_share"), mCampaign.getLeadUrl());
            return true;
        } else if (item.getItemId() == MENU_BROWSER) {
            sendTracker(Campaign.TrackersType.AdWebViewClickThruBrowserButton);
            // The browser url of the campaign when set, else the page currently displayed
            String url = mCampaign.getBrowserUrl() != null ? mCampaign.getBrowserUrl() : mWebView.getUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * sendTracker sends the trackers of the campaign for the given type
     */
    private void sendTracker(Campaign.TrackersType type) {
        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                mSettings.replaceParameters(mCampaign.getTrackerURLFromName(type), mCampaign),
                WebViewActivity.class.getSimpleName());
    }
}
