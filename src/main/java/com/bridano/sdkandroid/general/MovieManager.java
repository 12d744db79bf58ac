package com.bridano.sdkandroid.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton running the movie tasks on a thread pool and handling the states they report
 */

class MovieManager {

    // The single instance of the manager
    private static MovieManager sInstance = null;

    // Runs the download and decode runnables. A cached pool, since a failed download sleeps its
    // thread before the retry.
    private final ExecutorService mThreadPool;
    // Handler on the main thread, to call back the game
    private final Handler mHandler;

    private MovieManager() {
        mThreadPool = Executors.newCachedThreadPool();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized MovieManager getInstance() {
        if (sInstance == null) {
            sInstance = new MovieManager();
        }
        return sInstance;
    }

    /*
     * Receives the states of a task: 2 checks the downloaded file, 4 tells the game, -2 downloads
     * again and -1 removes the file. Other states do nothing.
     */
    public void handleState(MovieTask task, int state) {
        switch (state) {
            case 2: // download complete
                mThreadPool.execute(task.getMovieDecodeRunnable());
                break;
            case 4: // save complete, the game is called back on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BridaNoManager.getInstance().getBridaNoCallBack() != null)
                            BridaNoManager.getInstance().getBridaNoCallBack().bridaNoCampaignsUpdate();
                    }
                });
                break;
            case -2: // download failed, retry
                mThreadPool.execute(task.getHTTPDownloadRunnable());
                break;
            case -1: // failed for good
                ManageFile.removeTruncatedMovie(BridaNoManager.getInstance().getActivity(), task.getFilename());
                break;
            default:
                break;
        }
    }

    /*
     * Creates a task for the movie of the campaign and starts its download on the thread pool
     */
    public static void startDownload(Context context, String url, String fileName, Campaign campaign, SettingsApp settings) {
        MovieTask task = new MovieTask(context);

        try {
            task.setMovieURL(new URL(url));
        } catch (MalformedURLException e) {
            // The task keeps a null URL, so its download fails and is reported as such.
            e.printStackTrace();
        }
        task.setFilename(fileName);
        task.setCampaign(campaign);
        task.setSettingApp(settings);
        getInstance().mThreadPool.execute(task.getHTTPDownloadRunnable());
    }
}
