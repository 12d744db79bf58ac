package com.bridano.sdkandroid.general;

import android.content.Context;

/**
 * Checks the downloaded movie of a task against the campaign checksum
 */

class MovieDecodeRunnable implements Runnable {

    private final Context mContext;
    // The task this runnable checks for
    private final TaskRunnableDecodeMethods mMovieTask;

    /**
     * Methods of MovieTask used by this runnable
     */
    interface TaskRunnableDecodeMethods {

        void setMovieDecodeThread(Thread currentThread);

        void handleDecodeState(int state);

        String getFileName();

        boolean getCheckSum();

        Campaign getCampaignEntity();

        String getCampaing();
    }

    MovieDecodeRunnable(Context context, TaskRunnableDecodeMethods movieTask) {
        mContext = context;
        mMovieTask = movieTask;
    }

    @Override
    public void run() {
        // Gives the task the thread it runs on
        mMovieTask.setMovieDecodeThread(Thread.currentThread());

        // With the checksum check off, the downloaded file is taken as it is.
        if (mMovieTask.getCheckSum()) {
            switch (ManageFile.saveMovieOnInternalStorage(mContext, mMovieTask.getCampaignEntity())) {
                case SDOWNLOAD:
                    mMovieTask.handleDecodeState(1);
                    break;
                case ECHECKSUM:
                    mMovieTask.handleDecodeState(-2);
                    break;
                case ESAVE:
                    mMovieTask.handleDecodeState(-3);
                    break;
                default:
                    break;
            }
        } else {
            mMovieTask.handleDecodeState(1);
        }
    }
}
