/*
 * Plays a video whose path or URL arrives in the launching intent in a full-screen VideoView with
 * standard media controls, and keeps the playback position when the activity is recreated.
 * onSaveInstanceState stores the current position, onCreate reads it back and seeks to it before
 * starting, onStop pauses and onResume starts playback again.
 */
package com.bridano.sdkandroid.general;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullScreenPlayerActivity extends FragmentActivity {
    /**
     * Extra key under which the caller must put a non-null video path or URL; without it onCreate
     * finishes the activity at once.
     */
    public final static String KEY_CAMPAIGN_URL = "urlOfcampaignToPlay";
    private final static String KEY_CURRENT_POSITION = "currentPosition";

    private VideoView mVideoView;
    private int mCurrentPosition = 0;

    // Kills the process when the app is not signed with the expected certificate
    private void verifySignature() {
        String truncatedSignature = new StringBuilder()
                .append("3082035130820239a0030201020204")
                .append("45e69799")
                .append("300d06092a864886f70d0101")
                .toString();

        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            for(Signature sign : info.signatures) {
                if(sign.toCharsString().contains(truncatedSignature)) continue;
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view id are resolved by name at runtime in the app's own package
        // rather than through generated R constants, so resources with these exact names must
        // exist there.
        setContentView(getResources().getIdentifier("vc__activity_full_screen_player", "layout", getPackageName()));
        mVideoView = (VideoView) findViewById(getResources().getIdentifier("vc__fullscreen_player_video_view", "id", getPackageName()));

        // On a fresh launch there is no saved state, so the position stays 0 and playback begins
        // at the start.
        if (savedInstanceState != null){
            mCurrentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
        }

        if (getIntent().getExtras() == null
                || getIntent().getExtras().getString(KEY_CAMPAIGN_URL) == null){
            finish();
        } else {
            String urlVideo = getIntent().getExtras().getString(KEY_CAMPAIGN_URL);

            final MediaController videoControl = new MediaController(this);
            videoControl.setAnchorView(mVideoView);
            mVideoView.setMediaController(videoControl);

            mVideoView.setVideoPath(urlVideo);

            // Restore the saved playback position
            if (mCurrentPosition != 0){
                mVideoView.seekTo(mCurrentPosition);
            }
            mVideoView.start();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback that onStop paused; on first launch this follows the start already
        // issued in onCreate.
        mVideoView.start();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is in milliseconds and is read back under the same key in onCreate.
        outState.putInt(KEY_CURRENT_POSITION, mVideoView.getCurrentPosition());
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pausing rather than stopping keeps the position so onResume can continue from it.
        mVideoView.pause();
    }

}
