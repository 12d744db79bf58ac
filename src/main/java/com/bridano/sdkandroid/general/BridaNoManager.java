/*
 * Runs the ad SDK's lifecycle around a host activity. The constructor records the activity and
 * parameters and registers itself as the shared instance. init() then either sends an init request
 * (online) or loads a bundled JSON campaign list (offline marker game id). The processFinish
 * overloads receive the async results: they install server settings, drive the update thread and
 * validate campaigns. Validated campaigns are deduplicated into mReady while their movies and
 * banners download. Availability checks and playback read mReady online or mCampaigns offline, and
 * videoViewIsCompleted reports the view, which needs mCurrentCampaign set by a prior play.
 */
package com.bridano.sdkandroid.general;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the response target for every request it starts: it passes itself to SendInitRequest,
 * FetchCampaignsTask, SendStartRequest and SendCompleteRequest, and their results come back
 * through the processFinish overloads.
 */
class BridaNoManager implements AsyncResponseFetchCampaigns, AsyncResponseInit,
       AsyncResponseStart, AsyncResponseComplete {

    public static final String LOG_TAG = "com.bridano.sdkandroid";

    /**
     * Overwritten by each constructor call, so getInstance returns the most recently built
     * manager, or null before any construction.
     */
    private static BridaNoManager INSTANCE = null;

    /**
     * Set when an ad is launched or a processFinish(Campaign) result arrives, read by
     * videoViewIsCompleted for the reward and view code, then cleared there.
     */
    private Campaign mCurrentCampaign = null;
    /**
     * True when the game id is the offline marker; then campaigns come from the bundled dictionary
     * and no network requests are made.
     */
    private boolean mLocal;

    private Parameters mParameters = null;
    private Activity mParentActivity = null;
    private UserInfos mUserInfos;
    /**
     * The latest campaign list, from the campaigns response or the bundled dictionary; the offline
     * lookups search it directly.
     */
    private ArrayList<Campaign> mCampaigns = null;
    /**
     * Gates every public entry point; cleared on a failed init, a non-200 campaigns response or an
     * empty campaign list.
     */
    private boolean active;
    /**
     * A default SettingsApp is built in init() and replaced by the server's settings in
     * processFinish(RequestInit).
     */
    private SettingsApp mSetting = null;
    /**
     * Becomes true after the first successful init response, so MajThread.play() runs there only
     * once.
     */
    private boolean initialize;
    /**
     * Set after a non-cancelled view with a view code; later campaign responses then also call
     * downloadAllCampaigns.
     */
    private boolean mUserEngage;

    /**
     * Campaigns queued for download and playback; the online availability lookups search only this
     * list.
     */
    private LinkedList<Campaign> mReady = new LinkedList<>();
    /**
     * Movie names already queued; it survives across checkCampaigns and downloadAllCampaigns calls
     * and is cleared only when a new campaigns response arrives.
     */
    private LinkedList<String> mAlreadyCheckName;


    public BridaNoManager(Activity activity, Parameters parameters)
    {
        active = false;
        mLocal = false;
        mAlreadyCheckName = new LinkedList<>();
        initialize = false;
        mUserEngage = false;
        // Registered before the SDKUser calls below, which receive this manager.
        BridaNoManager.INSTANCE = this;
        mParentActivity = activity;
        // active is false only when there is no activity and a game id is set; for example a null
        // activity with a null game id still leaves it true.
        active = !(mParentActivity == null && parameters.getGameId() != null);
        mParameters = parameters;

        // In offline mode mUserInfos is not created and no SDKUser launch data is sent.
        if (active == true && parameters.getGameId() != null && parameters.getGameId().equals("*-VCOfflineMode-*")) {
            mLocal = true;
        }
        else {
            mUserInfos = new UserInfos();

            if (mParentActivity != null) {
                // The app name comes from the application label resource, with the package name as
                // the fallback.
                int stringId = mParentActivity.getApplicationContext().getApplicationInfo().labelRes;
                if (mParentActivity.getApplicationContext().getString(stringId) != null)
                    mUserInfos.setAppName(mParentActivity.getApplicationContext().getString(stringId));
                else {
                    mUserInfos.setAppName(mParentActivity.getApplicationContext().getPackageName());
                }

                // firstLaunch runs only on the first run, while setSdkVersion runs on every
                // construction with an activity.
                if (SDKUser.getInstance(mParentActivity.getApplicationContext()).isAlreadyLaunched() == false)
                    SDKUser.getInstance(mParentActivity.getApplicationContext()).firstLaunch(getGameId(), getSdkVersion(), getUserInfos().getAppName(), this);
                SDKUser.getInstance(mParentActivity.getApplicationContext()).setSdkVersion(getGameId(), getSdkVersion(), getUserInfos().getAppName(), this);
            }
        }
    }

    /**
     * Queues at most one campaign per placement code in each pass, skipping any movie already
     * queued. It then starts missing downloads and sets each queued campaign's status.
     */
    private void checkCampaigns() {
        LinkedList<String>  alreadyCheck;

        alreadyCheck = new LinkedList<>();

        for (Campaign item : mCampaigns) {
            // Example: A (P1, m1), B (P1, m2), C (P2, m1) in order: A is queued; B is skipped
            // because P1 was seen in this pass; C is skipped because m1 is already in
            // mAlreadyCheckName.
            if (!alreadyCheck.contains(item.getPlacementCode()) && !mAlreadyCheckName.contains(item.getMovieName())) {

                alreadyCheck.add(item.getPlacementCode());
                mAlreadyCheckName.add(item.getMovieName());
                mReady.add(item);
                // A banner is fetched only when its file is not already stored; the campaign is
                // marked BSAVE meanwhile.
                if (item.getBanner() != null && !checkThumbnailAndBanner(item, ManageFile.DirectoryName.banners)) {
                    new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(),
                            item.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER, item);
                    item.setStatus(Campaign.Status.BSAVE);
                }

                // A missing movie starts downloading and keeps its current status. A stored movie
                // gets BADOWNLOAD with a banner or SDOWNLOAD without, which replaces a BSAVE set
                // just above.
                if (hasMovie(item) == false) {
                    MovieManager.startDownload(mParentActivity.getApplicationContext(), item.getVideoURL(), item.getMovieName(), item, mSetting);
                }
                else if (item.getBanner() != null) {
                    item.setStatus(Campaign.Status.BADOWNLOAD);
                } else {
                    item.setStatus(Campaign.Status.SDOWNLOAD);
                }
                // The host callback fires once per queued campaign, not once per pass.
                if (getBridaNoCallBack() != null)
                    getBridaNoCallBack().bridaNoCampaignsUpdate();
            }
        }
    }

    // Check if required value are present in every campaign
    private boolean checkRequiredParams(Campaign campaign) {
        // videoURL, videoId, advertCode, campaignCode, placementCode are required
        boolean requiredOk;

        requiredOk = true;
        // One null among the five fields rejects the campaign and sends a 3500 error event
        // carrying the campaign's text.
        if (campaign.getVideoURL() == null || campaign.getAdvertCode() == null || campaign.getCampaignCode() == null || campaign.getPlacementCode() == null || campaign.getVideoId() == null) {
            requiredOk = false;
            new Analytics().sendAnalytics(this, Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3500 : Missing parameter in campaign", BridaNoManager.class.getSimpleName() + " - " + campaign.toString(), mUserInfos.getAppName());
        }
        return requiredOk;
    }

    /**
     * Looks only for a file named after the campaign in the app-private directory named by the
     * enum constant; it does not check the file's content.
     */
    private boolean checkThumbnailAndBanner(Campaign campaign, ManageFile.DirectoryName directoryName) {
        ContextWrapper cw = new ContextWrapper(mParentActivity.getApplicationContext());
        File directory = cw.getDir(directoryName.toString(), Context.MODE_PRIVATE);
        File path = new File(directory, campaign.getFileName());
        return path.exists();
    }

    // Download the videos of every campaign not handled yet
    private void downloadAllCampaigns() {
        Logger.log(mParameters.getVerboseTag(), LOG_TAG, "Downloading all the video of the all the availbale campaigns. Proceding...", Logger.LOG_STATE.LOG_INFO);
        for (Campaign item : mCampaigns) {
            // Unlike checkCampaigns, this has no per-pass placement filter. It therefore picks up
            // campaigns skipped there for a repeated placement, as long as their movie name is
            // new.
            if (!mReady.contains(item) && !mAlreadyCheckName.contains(item.getMovieName())) {

                mAlreadyCheckName.add(item.getMovieName());
                mReady.add(item);
                if (hasMovie(item) == false) {
                    // Here the banner is fetched only when the movie is missing, and without first
                    // checking for a stored banner file.
                    if (item.getBanner() != null) {
                        new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(),
                                item.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER , item);
                        item.setStatus(Campaign.Status.BSAVE);
                    }
                    MovieManager.startDownload(mParentActivity.getApplicationContext(), item.getVideoURL(), item.getMovieName(), item, mSetting);
                }
                else if (item.getBanner() != null) {
                    item.setStatus(Campaign.Status.BADOWNLOAD);
                } else {
                    item.setStatus(Campaign.Status.SDOWNLOAD);
                }

            }
        }
    }

    private void fetchDictionnary() {
        Gson gson;
        InputStream inputStream;
        String json;

        gson = new Gson();
        try {
            // Read through the class loader from the packaged raw resources, not through the
            // Android Resources API.
            inputStream = this.getClass().getClassLoader().getResourceAsStream("res/raw/dictionnary.json");
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                // Lines are joined without separators, which leaves JSON structure intact since
                // line breaks there are only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                inputStream.close();
                json = sb.toString();
            } else {
                // Thrown so that a missing resource takes the same logging path as a read failure.
                throw new IOException();
            }
        } catch (IOException e) {
            Logger.log(false, LOG_TAG, "Please put the file dictionnary.json under the raw directory", Logger.LOG_STATE.LOG_DEV);
            // On failure mCampaigns is left as it was, which is null if no list was loaded before.
            return ;
        }

        RequestCampaigns output = gson.fromJson(json, RequestCampaigns.class);

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size.
        mCampaigns = new ArrayList<>(Arrays.asList(output.getData().getEntities()));

        for (Campaign campaign: mCampaigns) {
            // Example: advert code "A1" and video id "42" copy "A1_42_l.mp4" and "A1_42.png" from
            // the raw resources.
            ManageFile.copyVideoFromRawToMemory(campaign.getAdvertCode() + '_' + campaign.getVideoId() + "_l.mp4",
                    campaign.getAdvertCode() + '_' + campaign.getVideoId() + ".png", campaign, this);
        }

    }

    /**
     * Only returns the registered instance; it never creates one.
     */
    public static synchronized BridaNoManager getInstance() {
        return BridaNoManager.INSTANCE;
    }

    /**
     * Only BADOWNLOAD with a banner, SDOWNLOAD or TSAVE count as playable here, as in
     * videoIsAvailableForPlacementOnline.
     */
    private Campaign getVideoAvailableForPlacement(String placementCode) {
        if (active == false || mReady == null || mReady.isEmpty()) {
            if (active == false)
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[STATE] SDK is INACTIVE !", Logger.LOG_STATE.LOG_INFO);
            else
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "None video is available for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
            return null;
        }
        Logger.log(mParameters.getVerboseTag(), LOG_TAG, "Checking if there is an available video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
        // Returns the first playable match in queue order, so earlier-queued campaigns win for a
        // shared placement.
        for (Campaign campaign : mReady) {
            if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode)) {
                if ((campaign.getBanner() != null && campaign.getStatus() == Campaign.Status.BADOWNLOAD) || campaign.getStatus() == Campaign.Status.SDOWNLOAD || campaign.getStatus() == Campaign.Status.TSAVE)
                    return campaign;
            }
        }
        return null;
    }

    private Campaign getVideoAvailableForPlacementOffline(String placementCode) {
        // Takes the first campaign with the placement regardless of status, because offline
        // campaigns are copied locally rather than downloaded.
        for (Campaign campaign: mCampaigns) {
            if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode))
                return campaign;
        }

        return null;
    }

    private boolean hasMovie(Campaign campaign) {
        File dir = mParentActivity.getFilesDir();
        // Every file in the app's files directory is compared against the campaign's movie name.
        File[] files = dir.listFiles();
        String filename;
        String movie;

        int i = 0;
        while (i < files.length) {
            // Removing a trailing three-digit quality suffix lets qualities of one movie match:
            // "abc-def-720p.mp4" becomes "abc-def-".
            filename = files[i].getName().replaceAll("[0-9]{3}p.mp4$","");
            movie = campaign.getMovieName().replaceAll("[0-9]{3}p.mp4$","");

            if (filename.compareTo(movie) == 0) {
                // Dropping the first two hyphen-ended word groups leaves the quality part, so
                // "abc-def-480p.mp4" gives "480p.mp4".
                filename = files[i].getName().replaceAll("^\\w*-\\w*-", "");
                // Example: stored "480p.mp4" against wanted "720p.mp4" compares 480 < 720, so the
                // file is deleted and false returned so a new download starts. A higher stored
                // quality goes on to the checksum test.
                if (filename.compareTo(campaign.getVideoQuality()) != 0) {
                    // the video name is good but not the video quality
                    if (Integer.valueOf(filename.substring(0, 3)) < Integer.valueOf(campaign.getVideoQuality().substring(0, 3))) {
                        // we get an older version of the same movie
                        // then we delete the video complety
                        boolean res = files[i].delete();
                        if (res)
                            Logger.log(false, LOG_TAG, "Replace old movie by a better one", Logger.LOG_STATE.LOG_DEV);
                        // Returns false even when the delete fails, so a download is requested
                        // either way.
                        return false;
                    }
                    // The MD5 check runs only when the settings enable it and the campaign carries
                    // a checksum.
                    if (mSetting.getChecksumActive() == true) {
                        if (campaign.getCheckSum() != null) {
                            if (campaign.getCheckSum().equals(ManageFile.fileToMD5(files[i].getAbsolutePath())))
                                return true;
                            // A stored file that does not match the checksum is removed and
                            // downloaded again
                            files[i].delete();
                            return false;
                        }
                    }
                    // With checksums off or absent, a stored file of higher quality counts as
                    // present.
                    return true;
                }
            }
            i++;
        }
        return false;
    }

    private void initializeLocalMode() {
        fetchDictionnary();
    }

    /**
     * Plays whatever getVideoAvailableForPlacementOffline returns for the placement, with no
     * status check.
     */
    private void playAdForPlacementOffline(Activity activity, String placementCode) {
        Campaign campaign = getVideoAvailableForPlacementOffline(placementCode);

        Logger.log(mParameters.getVerboseTag(), LOG_TAG, "Playing a video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
        if (activity != null) {
            if (mParameters.getBridaNoCallBack() != null)
                mParameters.getBridaNoCallBack().bridaNoViewWillAppear();
            // Recorded so that videoViewIsCompleted can report the reward for this campaign.
            mCurrentCampaign = campaign;
            Intent intent = new Intent(activity, MovieActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("campaign", campaign);
            // A fresh SettingsApp is sent because offline mode never builds mSetting in init().
            bundle.putSerializable("settings", new SettingsApp());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "You must pass a valid parentActivity !", Logger.LOG_STATE.LOG_ERROR);
        }
    }

    /**
     * Pauses updates, fetches a missing thumbnail, reports the view and start, then launches
     * MovieActivity with the campaign, settings and optional animation.
     */
    private void playAdForPlacementOnline(Activity activity, String placementCode, int animationDismiss) {
        Campaign campaign = getVideoAvailableForPlacement(placementCode);
        if (campaign != null) {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "Playing a video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
            if (activity != null) {
                // The update thread is paused only when an ad plays. processFinish(Campaign) or
                // videoComplete resumes it.
                setMajFlag(false);
                if (mParameters.getBridaNoCallBack() != null)
                    mParameters.getBridaNoCallBack().bridaNoViewWillAppear();
                mCurrentCampaign = campaign;

                // A missing thumbnail is fetched and the campaign marked TSAVE, a status the
                // availability checks still accept.
                if (campaign.getThumbnailLink() != null &&
                        !checkThumbnailAndBanner(mCurrentCampaign, ManageFile.DirectoryName.thumbnails)) {
                    new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(),
                            campaign.getThumbnailLink(), FetchThumbnailsAndBanners.ImageType.THUMBNAIL, campaign);
                    campaign.setStatus(Campaign.Status.TSAVE);
                }

                new Analytics().sendAnalytics(this, Analytics.EventType.VIEW, null, null, null, mUserInfos.getAppName());
                // The start request goes to the start-view link from the server settings, with
                // this manager as the response target.
                new SendStartRequest(this, mSetting.getStartView(), campaign, this);
                Intent intent = new Intent(activity, MovieActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("campaign", campaign);
                bundle.putSerializable("settings", mSetting);
                // -1 means no dismiss animation; the "animation" extra is then left out of the
                // bundle.
                if (animationDismiss != -1) {
                bundle.putInt("animation", animationDismiss);
                }
                intent.putExtras(bundle);
                activity.startActivity(intent);

                MajThread.getInstance().pause();

            } else {
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "You must pass a valid parentActivity !", Logger.LOG_STATE.LOG_ERROR);
            }
        } else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "None video is ready to play for the placement code given : " + placementCode + " !", Logger.LOG_STATE.LOG_ERROR);
            // A missing ready video is also reported as a 1501 error event with the game id and
            // placement.
            new Analytics().sendAnalytics(this, Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1501 : Video not available", BridaNoManager.class.getSimpleName() + " - " + getGameId() + " - " + placementCode, mUserInfos.getAppName());
        }

    }

    private boolean videoIsAvailableForPlacementOffline(String placementCode) {
        // Offline availability only needs a campaign with the placement; it does not check
        // download status.
        for (Campaign campaign: mCampaigns) {
            if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode))
                return true;
        }

        return false;
    }

    private boolean videoIsAvailableForPlacementOnline(String placementCode) {
        // Online availability also requires a live connection. It takes the statuses that
        // getVideoAvailableForPlacement plays; BSAVE means the movie is still downloading.
        if (active == false || mReady == null || mReady.isEmpty() || Utils.isConnected(mParentActivity.getApplicationContext()) == false) {
            // Si pas de campagne ou bien que activé un jour, il y a eu un souci par la suite donc
            // notre SDK n'est plus actif
            if (active == false)
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "SDK is NOT ACTIVE !", Logger.LOG_STATE.LOG_INFO);
            else if (Utils.isConnected(mParentActivity.getApplicationContext()) == false)
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[FAIL] You must be connected to internet in order to get available campaigns for this game", Logger.LOG_STATE.LOG_INFO);
            else
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[FAIL] None video is available for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
            return false;
        }

        // A matching campaign still in BSAVE does not count, so a placement can be reported
        // unavailable while its movie downloads.
        for (Campaign campaign: mReady) {
            if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode)) {
                if ((campaign.getBanner() != null && campaign.getStatus() == Campaign.Status.BADOWNLOAD) ||
                        campaign.getStatus() == Campaign.Status.SDOWNLOAD ||
                        campaign.getStatus() == Campaign.Status.TSAVE)
                    return true;
            }
        }
        return false;
    }


    public Activity getActivity() {
        return mParentActivity;
    }

    // Return the connectivity mode
    public String getConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) mParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives a null mode.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        String connectivityMode = (networkInfo != null) ? networkInfo.getTypeName() : null;

        // Any non-WIFI network is replaced by a cellular label looked up by the telephony network
        // type.
        if (connectivityMode != null && connectivityMode.compareTo("WIFI") != 0) {
            TelephonyManager tm = (TelephonyManager) mParentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // A network type code equal to or beyond the table length falls back to entry 0
            // instead of indexing out of bounds.
            if (tm.getNetworkType() < Constants.NETWORK_TYPE.length)
                connectivityMode = Constants.NETWORK_TYPE[tm.getNetworkType()];
            else
                connectivityMode = Constants.NETWORK_TYPE[0];
        }

        return connectivityMode;
    }

    public String getGameId() {
        return mParameters.getGameId();
    }

    public Locale getLocale() {
        return mParentActivity.getResources().getConfiguration().locale;
    }

    public SettingsApp getSetting() {
        return mSetting;
    }

    public String getSdkVersion() {
        return mParameters.getSdkVersion();
    }

    public UserInfos getUserInfos() {
        return mUserInfos;
    }

    public boolean getVerboseTag() {
        return mParameters.getVerboseTag();
    }

    public BridaNoCallBack getBridaNoCallBack() {
        return mParameters.getBridaNoCallBack();
    }

    /**
     * Must run after construction; online, the init response arrives asynchronously in
     * processFinish(RequestInit).
     */
    public void init() {
        if (active == true && mLocal == false) {
            mSetting = new SettingsApp();
            // The state printed is the initialize flag, which reads INACTIVE until the first
            // successful init response.
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "Initialisation of the Android BridaNo SDK, current state : "
                    + (initialize ? "ACTIVE" : "INACTIVE") + ". Proceding...", Logger.LOG_STATE.LOG_INFO);
            new SendInitRequest(this, mSetting, this);
        }
        else if (active == true) {
            initializeLocalMode();
        } else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
        }
    }

    /**
     * The animation value is used only online; offline playback ignores it.
     */
    public void playAdForPlacement(Activity activity, String placementCode, int animation) {
        if (active == true && mLocal == false)
            playAdForPlacementOnline(activity, placementCode, animation);
        else if (active == true)
            playAdForPlacementOffline(activity, placementCode);
        else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
        }
    }

    /**
     * Resumes the update thread paused during playback and makes the returned campaign the current
     * one.
     */
    public void processFinish(Campaign campaign) {
        setMajFlag(true);
        mCurrentCampaign = campaign;
    }
    public void processFinish(RequestInit output) {
        // The server's settings replace the default ones even when the response reports failure or
        // has none.
        mSetting = output.getSettingsApp();

        Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[SUCCESS] Receiving init order for the BridaNo SDK", Logger.LOG_STATE.LOG_INFO);
        if (mSetting != null && mSetting.getStatus()) {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[SUCCESS] Good initialisation", Logger.LOG_STATE.LOG_INFO);
            active = true;
            Logger.log(false, LOG_TAG, "[DEV] " + mSetting.toString(), Logger.LOG_STATE.LOG_DEV);
            // The thread's timers come from the server's campaign delay and init TTL before it is
            // started or resumed.
            MajThread.getInstance().setGetCampaignTimerBase(mSetting.getGetCampaignDelay());
            MajThread.getInstance().setInitTimerBase(mSetting.getInitTTL());
            MajThread.getInstance().setSetting(mSetting);
            MajThread.getInstance().setBridaNoManager(this);
            // The ready queue is emptied before a new campaign fetch; mAlreadyCheckName is cleared
            // later by the campaigns response.
            if (mReady != null)
                mReady.clear();
            new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
            MajThread.getInstance().resetGetCampaignTimer();
            // Repeated successful init responses refresh settings and campaigns but do not call
            // play() again.
            if (initialize == false) {
                MajThread.getInstance().play();
                initialize = true;
            }
        }
        else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[FAIL] Bad init order. Defusing the BridaNo SDK. Proceding...", Logger.LOG_STATE.LOG_INFO);
            active = false;
        }
    }

    public void processFinish(RequestCampaigns output) {
        // A non-200 response turns the SDK off, so the rest of this method is skipped.
        if (output.getCode() != 200)
            active = false;

        if (active == true) {
            // All three lists are cleared so the new campaigns are checked from scratch, including
            // movies already queued before.
            if (mReady != null)
                mReady.clear();

            if (mCampaigns != null)
                mCampaigns.clear();

            if (mAlreadyCheckName != null)
                mAlreadyCheckName.clear();

            mCampaigns = new ArrayList<>(Arrays.asList(output.getData().getEntities()));

            if (!mCampaigns.isEmpty()) {
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[SUCCESS] Receiving available campaigns for the game", Logger.LOG_STATE.LOG_INFO);
                Iterator<Campaign> iterator = mCampaigns.iterator();
                // The iterator is used so invalid campaigns can be removed safely while the list
                // is being walked.
                while (iterator.hasNext()) {
                    Campaign campaign = iterator.next();
                    if (checkRequiredParams(campaign) == true)
                        Logger.log(false, LOG_TAG, "[DEV] " + campaign.toString(), Logger.LOG_STATE.LOG_DEV);
                    else
                        iterator.remove();
                }
                // The callback fires even if every campaign was just removed as invalid.
                if (getBridaNoCallBack() != null) {
                    getBridaNoCallBack().bridaNoCampaignsUpdate();
                }

                // Campaigns missing a required value were removed; go on only if some remain
                if (!mCampaigns.isEmpty()) {
                    // If every campaign was removed, active keeps its value and nothing is queued.
                    active = true;
                    checkCampaigns();
                    // once the user has completed a view, download every campaign
                    if (mUserEngage)
                        downloadAllCampaigns();
                }
            } else {
                Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[FAIL] Fail to get available campaigns for this game. Defusing the BridaNo SDK. Proceding...", Logger.LOG_STATE.LOG_INFO);
                active = false;
            }
        }

    }

    /**
     * true resumes the update thread; false pauses it.
     */
    public void setMajFlag(boolean flag) {
        if (flag)
            MajThread.getInstance().play();
        else
            MajThread.getInstance().pause();
    }

    /**
     * Only keys present in the map are copied; absent keys leave earlier values unchanged.
     */
    public void setUserInfos(Map<BridaNo.VCUserInfos, String> infos) {
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_APP_ID))
            mUserInfos.setUserAppId(infos.get(BridaNo.VCUserInfos.VC_USER_APP_ID));
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR))
            mUserInfos.setBirthYear(infos.get(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR));
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_GENDER))
            mUserInfos.setGender(infos.get(BridaNo.VCUserInfos.VC_USER_GENDER));
    }

    public void setVerboseTag(boolean verbose) {
        mParameters.setVerboseTag(verbose);
    }

    public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
        mParameters.setBridaNoCallBack(bridaNoCallBack);
    }

    public void stop() {
        // Drops pending network requests queued for the parent activity.
        NetworkQueue.getInstance(mParentActivity).clearQueue(mParentActivity);
    }

    /**
     * Refetches campaigns with the server's campaign link, then restarts the timer and resumes the
     * update thread paused during playback.
     */
    public void videoComplete() {
        if (mReady != null)
            mReady.clear();
        new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
        MajThread.getInstance().resetGetCampaignTimer();
        MajThread.getInstance().play();
    }

    public boolean videoIsAvailableForPlacement(String placementCode) {
        boolean available;

        // Online mode checks the ready queue and connectivity; offline mode only checks the
        // bundled list.
        if (active == true && mLocal == false)
            available = videoIsAvailableForPlacementOnline(placementCode);
        else if (active == true)
            available = videoIsAvailableForPlacementOffline(placementCode);
        else {
            Logger.log(mParameters.getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
            available = false;
        }

        return available;
    }

    public void videoViewIsCompleted(String state) {
        BridaNo.VCStatusCode statusCode;

        // ERROR is the default, kept for any state other than "OK" or "CANCEL".
        statusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;
        if (mParameters.getBridaNoCallBack() != null) {
            // Example: "OK" sends SUCCESS with the current campaign's reward to the host callback.
            switch (state) {
                case "OK":
                    statusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_SUCCESS;
                    break;
                case "CANCEL":
                    statusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL;
                    break;
                case "ERROR":
                    statusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;
                    break;
            }

            SimpleArrayMap<BridaNo.VCData, String> dictionnary = new SimpleArrayMap<>();
            dictionnary.put(BridaNo.VCData.VC_DATA_STATUS_CODE, statusCode.toString());
            dictionnary.put(BridaNo.VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
            mParameters.getBridaNoCallBack().bridaNoViewDidDisappearWithViewInformation(dictionnary);
        }

        // A non-cancelled view with a view code marks the user engaged and sends the completion
        // request. Without a view code, the host receives an ERROR validation instead.
        if (statusCode != BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL && mCurrentCampaign.getViewCode() != null) {
            mUserEngage = true;
            new SendCompleteRequest(this, mSetting.getCompleteView(), mCurrentCampaign, state, this);
        }
        else if (statusCode != BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL && getBridaNoCallBack() != null) {
            SimpleArrayMap<BridaNo.VCData, String> dictionnary = new SimpleArrayMap<>();
            dictionnary.put(BridaNo.VCData.VC_DATA_STATUS_CODE, Campaign.State.ERROR.toString());
            dictionnary.put(BridaNo.VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
            getBridaNoCallBack().bridaNoDidValidateView(dictionnary);
        }
        // Cleared so a later completion cannot report this campaign again.
        mCurrentCampaign = null;
    }


}
