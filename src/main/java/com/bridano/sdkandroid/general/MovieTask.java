package com.bridano.sdkandroid.general;

import android.content.Context;

import java.net.URL;

/**
 * Class containing all Variables and Methods for Downloading Movies
 */

class MovieTask implements
        MovieDecodeRunnable.TaskRunnableDecodeMethods,
        MovieDownloadRunnable.TaskRunnableDownloadMethods
{

    // An object that contains the ThreadPool singleton.
    private static MovieManager sMovieManager;

    //Downloader task filename
    private String mFilename = null;
    // Downloader task campaign
    private Campaign mCampaign = null;
    // Initialize SDK settings
    private SettingsApp mSettingApp = null;
    // An object that defines the work performed on the thread pool
    private Runnable mDownloadRunnable;
    private Runnable mDecodeRunnable;

    private URL mMovieURL;
    private Thread mCurrentThread;

    public MovieTask(Context context){

        // Fields containing references to runnable objects and instance variables
        mDownloadRunnable = new MovieDownloadRunnable(this);
        mDecodeRunnable = new MovieDecodeRunnable(context, this);
        // sMovieManager is static, so each new task, and initializeDownloaderTask, replaces the
        // manager for all tasks.
        sMovieManager = MovieManager.getInstance();

    }


    private synchronized MovieManager getMovieManager() {
        return sMovieManager;
    }
    private void setCurrentThread(Thread thread) {
        // Locks on the shared manager, so thread updates are serialized across all tasks, not per
        // task.
        synchronized(getMovieManager()) { //keep only one thing to run at a time
            mCurrentThread = thread;
        }
    }

    /*
     * Returns the campaign
     */
    public Campaign getCampaign() {
        return mCampaign;
    }

    @Override
    public Campaign getCampaignEntity() {
        return mCampaign;
    }

    @Override
    public String getCampaing() {
        // Requires setCampaign before use; a null campaign throws here.
        return mCampaign.toString();
    }

    @Override
    public boolean getCheckSum() {
        // Requires setSettingApp before use; a null settings object throws here.
        return mSettingApp.getChecksumActive();
    }

    public Thread getCurrentThread() {
        synchronized(getMovieManager()) { //Lock object
            return mCurrentThread;
        }
    }

    @Override
    public String getFilename() {
        return mFilename;
    }

    @Override
    public String getFileName() {
        return mFilename;
    }

    public Runnable getHTTPDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Runnable getMovieDecodeRunnable() {
        return mDecodeRunnable;
    }

    @Override
    public URL getMovieURL() {
        return mMovieURL;
    }

    @Override
    public void handleDecodeState(int state) {
        int outState;

        // Maps decode results to manager states: 1 gives 4 with SDOWNLOAD, -2 and -3 give -1 with
        // ECHECKSUM or ESAVE; anything else reports 3 without changing the status.
        switch(state) {
            case 1 : // decode complete
                outState = 4; // save complete
                mCampaign.setStatus(Campaign.Status.SDOWNLOAD);
                break;
            case -2 : // checksum failed
                mCampaign.setStatus(Campaign.Status.ECHECKSUM);
                outState = -1; // save failed
                break;
            case -3 : // decode failed
                mCampaign.setStatus(Campaign.Status.ESAVE);
                outState = -1; // save failed
                break;
            default:
                outState = 3; // decode complete
                break;
        }
        // Calls the MovieManager event handler, indicating which state was returned
        handleState(outState);
    }

    @Override
    public void handleDownloadState(int state) {
        int outState;

        switch (state) {
            case 0: // download failed
                mCampaign.setStatus(Campaign.Status.EDOWNLOAD);
                mCampaign.incrementTry();
                // The third failed attempt stops retrying; earlier failures wait, then report -2.
                if (mCampaign.getTry() >= 3){
                    outState = -1; // stop downloading
                    /* Log Analytics */
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2503", MovieTask.class.getSimpleName() + " - " + mCampaign.getCampaignCode() + " - " + mCampaign.getPlacementCode(), BridaNoManager.getInstance().getUserInfos().getAppName());
                } else {
                    outState = -2; // download failed, retry after an exponential delay
                    try {
                        // Sleeps the calling thread 2^(try-1) minutes before reporting: try 1
                        // waits 60000 ms, try 2 waits 120000 ms; an interrupt cuts the wait and
                        // stops the download.
                        Thread.sleep((long) (Math.pow(2, mCampaign.getTry() - 1) * 60 * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        outState = -1; // stop downloading
                    }
                }
                break;
                // If the download succeeded, Set campaign status to download and change state to fetch.
            case 1:
                // Sets the state to fetch
                outState = 2;
                mCampaign.setStatus(Campaign.Status.DOWNLOAD);
                break;

                // Otherwise, returns an unknown state.
            default:
                outState = 1;
                break;
        }

        // Calls the MovieManager event handler, indicating which state was returned
        handleState(outState);
    }

    /*
     * This callback method is invoked by any method in this object that needs to hand off a state.
     * The call sends the state value to the MovieManager.
     */
    void handleState(int state) {
        sMovieManager.handleState(this, state);
    }

    // Initializes ThreadPool Manager
    public void initializeDownloaderTask(MovieManager downloadManager) {
        sMovieManager = downloadManager;
    }

    /*
     * Sets the campaign handled by the downloader task
     */
    public void setCampaign(Campaign campaign) {
        mCampaign = campaign;
    }

    /**
    * This callback provides the Thread currently running the task to the field
    * in which it's stored, mCurrentThread.
    *
    * @param currentThread The current Thread
    */
    @Override
    public void setDownloadThread(Thread currentThread) { setCurrentThread(currentThread);}

    /*
     * Sets the file name handled by the downloader task
     */
    public void setFilename(String filename) {
        mFilename= filename;
    }

    /**
         * This callback provides the Thread currently running the task to the field
         * in which it's stored, mCurrentThread.
         *
         * @param currentThread The current Thread
     */
    @Override
    public void setMovieDecodeThread(Thread currentThread) { setCurrentThread(currentThread);}

    public void setMovieURL(URL movieURL) {
        mMovieURL = movieURL;
    }

    /*
     * Sets the app settings used by the downloader task
     */
    public void setSettingApp(SettingsApp settingApp) { mSettingApp = settingApp;}


}
