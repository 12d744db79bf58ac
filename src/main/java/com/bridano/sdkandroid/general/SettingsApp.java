/*
 * Holds the ad server's configurable settings, each field starting at a built-in default: delays
 * and limits, analytics codes, tracker tokens, endpoint links, web view protocols, an active
 * status and a table of UI strings. Most setters leave a field unchanged when given null or, for
 * numbers, -1, so values the server omits keep their defaults. Link setters substitute the game id
 * from BridaNoManager when they run. replaceParameters fills tracker tokens into URLs, and
 * toString turns the UI strings into a URL-encoded query string.
 */
package com.bridano.sdkandroid.general;

import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Note : mAndroidLatestVersionSDK : stock la version du sdk lue depuis le serveur et la compare à la version du sdk

class SettingsApp implements Serializable {

    // Attributes

    private int mInitTTL = 120;
    /**
     * Defaults used until a setter supplies a value; the int setters replace them unless given -1.
     */
    private int mGetCampaignDelay = 45;
    private int mMaxCampaign = 3;
    private boolean mChecksumActive = true;
    private String mAndroidLatestVersionSDK = "0";
    private int mAndroidLatestVersionSDKDelay = 5;
    /**
     * The three analytics codes share one default and change only through their setters with
     * non-null values.
     */
    private String mAnalyticsViewLogCode = "UA-34300362-4";
    private String mAnalyticsErrorLogCode = "UA-34300362-4";
    private String mAnalyticsInfoLogCode = "UA-34300362-4";
    /**
     * Tokens that replaceParameters looks for in tracker URLs; each is replaced as literal text,
     * not as a pattern.
     */
    private String mTrackerTimestamp = "[TIMESTAMP]";
    private String mTrackerUuid = "[UUID]";
    private String mTrackerGameCode = "[GAMECODE]";
    private String mTrackerPlacementCode = "[PLACEMENTCODE]";
    private String mTrackerCampaignCode = "[CAMPAIGNCODE]";
    /**
     * Links may contain the token held in mPlaceHolderCode. getInitLink substitutes the game id on
     * every read, while the other links are substituted only when their setters run.
     */
    private String mInitLink = "https://adserver.bridano.com/v1/init/[GAME_CODE]";
    private String mGetCampaingLink = "https://adserver.bridano.com/v1/delivery/[GAME_CODE]/get_campaigns";
    private String mStartView = "https://adserver.bridano.com/v1/view/start";
    private String mCompleteView = "https://adserver.bridano.com/v1/view/complete";
    /**
     * Changing this token affects only substitutions done afterwards; links that already had the
     * game id put in keep it.
     */
    private String mPlaceHolderCode = "[GAME_CODE]";
    private int mPlayerAutoHideControlsDelay = 5;
    /**
     * Starts as http and https and is replaced as a whole by setWebViewSupportedProtocols.
     */
    private LinkedList<String> mWebViewSupportedProtocols = new LinkedList<>();
    private boolean mStatus = false;
    /**
     * Records that a mismatching server SDK version was already handled, so LogControl is created
     * once per run of mismatching versions.
     */
    private boolean mBadSDKVersion = false;
    /**
     * Its keys are fixed by the constructor; setDictionnary only overwrites values of keys already
     * here.
     */
    private Map<String, String> mDictionnary;

    // Constructor / Destructor

    public SettingsApp() {
        // Init the dictionary
        mDictionnary = new HashMap<>();
        mDictionnary.put("android_player_label_watch", "Watch the video");
        mDictionnary.put("android_player_button_continue", "Continue");
        mDictionnary.put("android_player_label_continue", "Click continue to access your content");
        mDictionnary.put("android_landing_label_header_access", "You can access your content!");
        mDictionnary.put("android_landing_label_header_item", "You just won");
        mDictionnary.put("android_landing_label_header_unknown", "Thank you for watching!");
        mDictionnary.put("android_landing_button_backtogame", "Back to game");
        mDictionnary.put("android_webview_loading", "Loading");
        mDictionnary.put("android_webview_actionsheet_browser", "Open in browser");
        mDictionnary.put("android_webview_actionsheet_share", "Share");
        // Init Protocols
        mWebViewSupportedProtocols.add("http");
        mWebViewSupportedProtocols.add("https");
    }

    // Public Methods

    public boolean checkIfProtocolIsSupported(String protocol) {
        // Exact, case-sensitive match, so HTTP or null gives false.
        for (String supportProtocol : mWebViewSupportedProtocols) {
            if (supportProtocol.equals(protocol)) {
                return true;
            }
        }
        return false;
    }

    public String getAnalyticsErrorLogCode() {
        return mAnalyticsErrorLogCode;
    }

    public String getAnalyticsInfoLogCode() {
        return mAnalyticsInfoLogCode;
    }

    public String getAnalyticsViewLogCode() {
        return mAnalyticsViewLogCode;
    }

    public String getAndroidLatestVersionSDK() {
        return mAndroidLatestVersionSDK;
    }

    public int getAndroidLatestVersionSDKDelay() {
        return mAndroidLatestVersionSDKDelay;
    }

    public boolean getChecksumActive() {
        return mChecksumActive;
    }

    public String getCompleteView() {
        return mCompleteView;
    }

    public String[] getDictionnary() {
        // Only values are returned, in HashMap order, which is unspecified, so positions can't be
        // matched back to keys; Arrays.copyOf turns the Object array into a String array.
        Object[] obj = mDictionnary.values().toArray();
        return Arrays.copyOf(obj, obj.length, String[].class);
    }

    /**
     * Returns null for any key outside the set the constructor created.
     */
    public String getDictionnaryForKey(String key) {
        if (mDictionnary.containsKey(key)) {
            return mDictionnary.get(key);
        } else {
            return null;
        }
    }

    public int getGetCampaignDelay() {
        return mGetCampaignDelay;
    }

    public String getGetCampaingLink() {
        return mGetCampaingLink;
    }

    public String getInitLink() {
        // Reads the game id from BridaNoManager on each call; once setInitLink has put the game id
        // in, no token remains and replace changes nothing.
        return mInitLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
    }

    public int getInitTTL() {
        return mInitTTL;
    }

    public int getMaxCampaign() {
        return mMaxCampaign;
    }

    public String getPlaceHolderCode() {
        return mPlaceHolderCode;
    }

    public int getPlayerAutoHideControlsDelay() {
        return mPlayerAutoHideControlsDelay;
    }

    public String getStartView() {
        return mStartView;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public String getTrackerCampaignCode() {
        return mTrackerCampaignCode;
    }

    public String getTrackerGameCode() {
        return mTrackerGameCode;
    }

    public String getTrackerPlacementCode() {
        return mTrackerPlacementCode;
    }

    public String getTrackerTimestamp() {
        return mTrackerTimestamp;
    }

    public String getTrackerUuid() {
        return mTrackerUuid;
    }

    /**
     * Returns null for a null array, otherwise a new array of the same length and order with every
     * token filled; null entries stay null. With game id abc and placement p1,
     * ...?g=[GAMECODE]&p=[PLACEMENTCODE] becomes ...?g=abc&p=p1. Each result is also written to
     * the verbose log.
     */
    public String[] replaceParameters(String[] url, Campaign campaign) {
        String[] str = null;

        if (url != null) {
            List<String> strTemp = new LinkedList<>();

            for (String anUrl : url) {
                String tmp = anUrl;

                if (tmp != null && mTrackerTimestamp != null && tmp.contains(mTrackerTimestamp)) {
                    Date date = new Date();
                    // A fresh current time in milliseconds is taken for each URL, so entries of
                    // one call can get different values.
                    tmp = tmp.replace(mTrackerTimestamp, String.valueOf(date.getTime()));
                }
                if (tmp != null && mTrackerUuid != null && tmp.contains(mTrackerUuid)) {
                    // The device's ANDROID_ID is read through the manager's activity, so that
                    // activity must be set when a URL has this token.
                    tmp = tmp.replace(mTrackerUuid, Settings.Secure.getString(BridaNoManager.getInstance().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                if (tmp != null && mTrackerGameCode != null && tmp.contains(mTrackerGameCode)) {
                    // The game id here comes from Parameters, whereas the link setters read it
                    // from BridaNoManager.
                    tmp = tmp.replace(mTrackerGameCode, Parameters.getInstance().getGameId());
                }
                if (tmp != null && mTrackerPlacementCode != null && tmp.contains(mTrackerPlacementCode)) {
                    // campaign is used only when a URL has the placement or campaign token, so a
                    // null campaign works for URLs without them.
                    tmp = tmp.replace(mTrackerPlacementCode, campaign.getPlacementCode());
                }
                if (tmp != null && mTrackerCampaignCode != null && tmp.contains(mTrackerCampaignCode)) {
                    tmp = tmp.replace(mTrackerCampaignCode, campaign.getCampaignCode());
                }
                strTemp.add(tmp);
                Log.v("BridaNo", "[DEV][TRACKER] " + tmp);
            }
            str = strTemp.toArray(new String[strTemp.size()]);
        }

        return str;
    }

    public void setAnalyticsErrorLogCode(String analyticsErrorLogCode) {
        if (analyticsErrorLogCode != null) {
            mAnalyticsErrorLogCode = analyticsErrorLogCode;
        }
    }

    public void setAnalyticsInfoLogCode(String analyticsInfoLogCode) {
        if (analyticsInfoLogCode != null) {
            mAnalyticsInfoLogCode = analyticsInfoLogCode;
        }
    }

    public void setAnalyticsViewLogCode(String analyticsViewLogCode) {
        if (analyticsViewLogCode != null) {
            mAnalyticsViewLogCode = analyticsViewLogCode;
        }
    }

    /**
     * Compares the server's version with BridaNoManager's SDK version and stores it either way.
     * With SDK 2.0: server 2.1 creates a LogControl and sets mBadSDKVersion, and 2.1 again does
     * nothing. Then 2.0 clears the flag, so a later 2.2 creates another LogControl.
     */
    public void setAndroidLatestVersionSDK(String version) {
        if (version != null) {
            if (!version.equals(BridaNoManager.getInstance().getSdkVersion())) {
                if (!mBadSDKVersion) {
                    new LogControl(this);
                    mBadSDKVersion = true;
                }
            } else {
                mBadSDKVersion = false;
            }


            mAndroidLatestVersionSDK = version;
        }
    }

    public void setAndroidLatestVersionSDKDelay(int delay) {
        // -1 means no value and keeps the current delay; any other number, 0 or negative included,
        // is taken.
        if (delay != -1) {
            mAndroidLatestVersionSDKDelay = delay;
        }
    }

    public void setChecksumActive(boolean isActive) {
        mChecksumActive = isActive;
    }

    public void setCompleteView(String completeView) {
        // With null, the token in the current link is replaced instead; after the first
        // substitution no token remains, so later null calls keep the old game id.
        if (completeView != null) {
            mCompleteView = completeView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        } else {
            mCompleteView = mCompleteView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    /**
     * Only keys already present are updated and unknown keys are skipped; a value that fails to
     * parse is reported to analytics and the old text kept. dictionary must be non-null.
     */
    public void setDictionnary(JSONObject dictionary) {
        Iterator<String> iter = dictionary.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (mDictionnary.containsKey(key)) {
                String value = "";
                try {
                    value = dictionary.getString(key);
                    mDictionnary.put(key, value);
                } catch (JSONException e) {
                    // The report includes the whole dictionary object as text, and the loop goes
                    // on with the next key.
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", SettingsApp.class.getSimpleName() + " - " + dictionary.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                }
            }
        }
    }

    public void setGetCampaignDelay(int delay) {
        if (delay != -1) {
            mGetCampaignDelay = delay;
        }
    }

    public void setGetCampaingLink(String getCampaingLink) {
        if (getCampaingLink != null) {
            mGetCampaingLink = getCampaingLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        } else {
            mGetCampaingLink = mGetCampaingLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    public void setInitLink(String initLink) {
        if (initLink != null) {
            mInitLink = initLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        } else {
            mInitLink = mInitLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }

    }

    public void setInitTTL(int initTTL) {
        if (initTTL != -1) {
            mInitTTL = initTTL;
        }
    }

    public void setMaxCampaign(int maxCampaign) {
        if (maxCampaign != -1) {
            mMaxCampaign = maxCampaign;
        }
    }

    public void setPlaceHolderCode(String placeHolderCode) {
        if (placeHolderCode != null) {
            mPlaceHolderCode = placeHolderCode;
        }
    }

    public void setPlayerAutoHideControlsDelay(int delay) {
        if (delay != -1) {
            mPlayerAutoHideControlsDelay = delay;
        }
    }

    public void setStartView(String startView) {
        if (startView != null) {
            mStartView = startView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        } else {
            mStartView = mStartView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    public void setStatus(String status) {
        if (status != null) {
            // Only the exact, case-sensitive text ACTIVE turns status on; any other text, and
            // null, turns it off.
            switch (status) {
                case "ACTIVE":
                    mStatus = true;
                    break;
                default:
                    mStatus = false;
                    break;
            }
        } else {
            mStatus = false;
        }
    }

    public void setTrackerCampaignCode(String trackerCampaignCode) {
        if (trackerCampaignCode != null) {
            mTrackerCampaignCode = trackerCampaignCode;
        }
    }

    public void setTrackerGameCode(String trackerGameCode) {
        if (trackerGameCode != null) {
            mTrackerGameCode = trackerGameCode;
        }
    }

    public void setTrackerPlacementCode(String trackerPlacementCode) {
        if (trackerPlacementCode != null) {
            mTrackerPlacementCode = trackerPlacementCode;
        }
    }

    public void setTrackerTimestamp(String trackerTimestamp) {
        if (trackerTimestamp != null) {
            mTrackerTimestamp = trackerTimestamp;
        }
    }

    public void setTrackerUuid(String mUuid) {
        if (mUuid != null) {
            mTrackerUuid = mUuid;
        }
    }

    public void setWebViewSupportedProtocols(JSONArray protocols) {
        if (protocols != null) {
            // The list is cleared before parsing, so a non-null array replaces it entirely. An
            // empty array leaves no protocol supported, and entries that fail to parse are
            // reported and skipped.
            mWebViewSupportedProtocols.clear();

            for (int i = 0; i < protocols.length(); i++) {
                try {
                    mWebViewSupportedProtocols.add(protocols.getString(i));
                } catch (JSONException e) {
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", SettingsApp.class.getSimpleName() + " - " + protocols.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                }
            }
        }
    }

    @Override
    public String toString() {
        // Builds key=value pairs joined by &, each side URL-encoded as UTF-8, in HashMap order.
        // For example, key android_landing_button_backtogame with value Back to game gives
        // android_landing_button_backtogame=Back+to+game.
        StringBuilder result = new StringBuilder();

        for (final String key : mDictionnary.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            final String value = mDictionnary.get(key);
            // Encode specific characters
            try {
                // Set key
                if (key != null) {
                    result.append(URLEncoder.encode(key, "UTF-8"));
                } else {
                    result.append("");
                }
                // then value
                result.append("=");
                if (value != null) {
                    result.append(URLEncoder.encode(value, "UTF-8"));
                } else {
                    result.append("");
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);

            }
        }

        return result.toString();
    }
}
