package com.bridano.sdkandroid.general;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the movie of a task into the app's files directory
 */

class MovieDownloadRunnable implements Runnable {

    // The task this runnable downloads for
    private final TaskRunnableDownloadMethods mMovieTask;

    /**
     * Methods of MovieTask used by this runnable
     */
    interface TaskRunnableDownloadMethods {

        void setDownloadThread(Thread currentThread);

        void handleDownloadState(int state);

        URL getMovieURL();

        String getFilename();
    }

    MovieDownloadRunnable(TaskRunnableDownloadMethods movieTask) {
        mMovieTask = movieTask;
    }

    @Override
    public void run() {
        // Gives the task the thread it runs on
        mMovieTask.setDownloadThread(Thread.currentThread());
        // Movies live directly in getFilesDir, where hasMovie and ManageFile look for them.
        Context context = BridaNoManager.getInstance().getActivity().getApplicationContext();

        try {
            HttpURLConnection connection = (HttpURLConnection) mMovieTask.getMovieURL().openConnection();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new BufferedOutputStream(context.openFileOutput(mMovieTask.getFilename(), Context.MODE_PRIVATE));
            byte[] data = new byte[8192];

            int nRead;
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                out.write(data, 0, nRead);
            }

            out.flush();
            out.close();
            in.close();
            connection.disconnect();
        } catch (Exception e) {
            // Any failure, a null URL included, removes what was written and reports 0.
            e.printStackTrace();
            ManageFile.removeTruncatedMovie(context, mMovieTask.getFilename());
            mMovieTask.handleDownloadState(0);
            return;
        }
        mMovieTask.handleDownloadState(1);
    }
}
