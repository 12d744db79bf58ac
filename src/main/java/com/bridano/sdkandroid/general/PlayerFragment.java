package com.bridano.sdkandroid.general;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 *
 * Fragment which plays the ad video and then leads the user to the LandingFragment.
 *
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * TICK_DELAY represent the delay (in milliseconds) between two checks of the video position
     */
    private static final int TICK_DELAY = 250;
    /**
     * mPlayerLayout represent the main container of the fragment
     */
    private View mPlayerLayout;
    /**
     * mVideoView represent the view playing the ad video
     */
    private VideoView mVideoView;
    /**
     * mControlsLayout represent the layout holding the labels and the buttons, hidden after a delay
     */
    private View mControlsLayout;
    /**
     * mWatchLabel represent the text asking the user to watch the video
     */
    private TextView mWatchLabel;
    /**
     * mContinueLabel represent the text displayed once the user can continue
     */
    private TextView mContinueLabel;
    /**
     * mContinueButton represent the button opening the landing, enabled once the guaranteed
     * duration is reached
     */
    private Button mContinueButton;
    /**
     * mMoreButton represent the call to action button opening the lead url
     */
    private Button mMoreButton;
    /**
     * mPlayState represent the play state given to the landing and reported on back
     */
    private String mPlayState = Campaign.State.CANCEL.toString();
    /**
     * mStarted allows to know if the start trackers have already been sent
     */
    private boolean mStarted;
    /**
     * mGuaranteedReached allows to know if the guaranteed duration has been reached
     */
    private boolean mGuaranteedReached;
    /**
     * mPaused allows to know if the video has been paused by setPause
     */
    private boolean mPaused;
    /**
     * mPlaybackOver allows to know if the video has ended, failed or been left for the landing
     */
    private boolean mPlaybackOver;
    /**
     * mVideoPercent represent the last whole percent of the duration whose trackers have been sent
     */
    private int mVideoPercent;
    /**
     * mGuaranteedPercent represent the last whole percent of the guaranteed duration whose
     * trackers have been sent
     */
    private int mGuaranteedPercent;
    /**
     * mHandler runs the position check and the auto hide of the controls on the main thread
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * mTick checks the video position while the video plays, a paused video sends nothing new
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPaused) {
                trackPosition(mVideoView.getCurrentPosition());
            }
            mHandler.postDelayed(this, TICK_DELAY);
        }
    };

    /**
     * mHideControls hides the controls
     */
    private final Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            mControlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Use to set the arguments on the Fragment
     *
     * @param campaign {@link com.bridano.sdkandroid.general.Campaign}
     * @param settings {@link com.bridano.sdkandroid.general.SettingsApp}
     * @return an instance of PlayerFragment
     */
    public static PlayerFragment newInstance(Campaign campaign, SettingsApp settings) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @see com.bridano.sdkandroid.general.BaseFragment#doBack()
     */
    @Override
    public void doBack() {
        if (Campaign.State.CANCEL.toString().equals(mPlayState)) {
            sendTracker(Campaign.TrackersType.AdUserCancel);
        }
        BridaNoManager.getInstance().videoViewIsCompleted(mPlayState);
    }

    /**
     * @see com.bridano.sdkandroid.general.BaseFragment#setPause()
     */
    @Override
    public void setPause() {
        if (!mPlaybackOver && !mPaused) {
            mVideoView.pause();
            mPaused = true;
            sendTracker(Campaign.TrackersType.AdVideoPause);
        }
    }

    /**
     * @see com.bridano.sdkandroid.general.BaseFragment#resume()
     */
    @Override
    public void resume() {
        if (mPaused) {
            mVideoView.start();
            mPaused = false;
            sendTracker(Campaign.TrackersType.AdVideoPlay);
        }
    }

    /**
     * onCreate is part of the livecycle of the Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCampaign = (Campaign) getArguments().getSerializable("campaign");
            mSetting = (SettingsApp) getArguments().getSerializable("settings");
        }
    }

    /**
     * onCreateView is part of the lifecycle of the Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResources().getIdentifier("vc__fragment_player", "layout", getActivity().getPackageName()), container, false);
        initialiseViewComponents(rootView);
        initialiseComponent();
        initialiseUIStyle();

        // The movie is read from the app's files directory, where it is downloaded (or copied in offline mode)
        File f = new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + mCampaign.getMovieName());
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoPath(f.getAbsolutePath());
        mVideoView.start();

        mHandler.postDelayed(mTick, TICK_DELAY);
        showControls();
        return rootView;
    }

    /**
     * onDestroyView stops the position check and the auto hide
     */
    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The video starts: the impression and the start are tracked once
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mStarted) {
            mStarted = true;
            sendTracker(Campaign.TrackersType.AdImpression);
            sendTracker(Campaign.TrackersType.AdVideoStart);
        }
    }

    /**
     * The end of the video counts as reaching the guaranteed duration
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlaybackOver = true;
        mHandler.removeCallbacks(mTick);
        trackPosition(mVideoView.getCurrentPosition());
        guaranteedDurationReached();
        sendTracker(Campaign.TrackersType.AdVideoComplete);
        if (mCampaign.getPlayerEnableAutoTransition()) {
            openLanding();
        }
    }

    /**
     * A media error sets the play state to ERROR
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPlaybackOver = true;
        mHandler.removeCallbacks(mTick);
        mPlayState = Campaign.State.ERROR.toString();
        sendTracker(Campaign.TrackersType.AdError);
        return true;
    }

    /**
     * onClick manages the tap on the video and the clicks on the continue and more buttons
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mVideoView.getId()) {
            showControls();
        } else if (v.getId() == mContinueButton.getId()) {
            openLanding();
        } else if (v.getId() == mMoreButton.getId()) {
            sendTracker(Campaign.TrackersType.AdPlayerClickThruMainRedirect);
            Bundle bundle = new Bundle();
            bundle.putString("urlWebview", mCampaign.getLeadUrl());
            bundle.putSerializable("settingsApp", mSetting);
            bundle.putSerializable("campaign", mCampaign);
            launchLink(mCampaign.getLeadUrl(), mCampaign.getWebviewDisabled(), bundle);
        }
    }

    /**
     * guaranteedDurationReached enables the continue button and sets the play state to OK
     */
    private void guaranteedDurationReached() {
        if (mGuaranteedReached) return;
        mGuaranteedReached = true;
        mPlayState = Campaign.State.OK.toString();
        mContinueButton.setEnabled(true);
        mContinueButton.setOnClickListener(this);
        mContinueLabel.setVisibility(View.VISIBLE);
        sendTracker(Campaign.TrackersType.AdVideoGuaranteedValidate);
        sendTracker(Campaign.TrackersType.AdVideoGuaranteedComplete);
    }

    /**
     * trackPosition sends the quartile and progress trackers of the duration and of the guaranteed
     * duration passed since the last check, then checks if the guaranteed duration is reached
     */
    private void trackPosition(int position) {
        mVideoPercent = trackPercents(position, mCampaign.getDuration(), mVideoPercent, Campaign.TrackersType.AdVideoProgressXX,
                Campaign.TrackersType.AdVideoFirstQuartile, Campaign.TrackersType.AdVideoMidpoint, Campaign.TrackersType.AdVideoThirdQuartile);
        mGuaranteedPercent = trackPercents(position, mCampaign.getGuaranteedDuration(), mGuaranteedPercent, Campaign.TrackersType.AdVideoGuaranteedProgressXX,
                Campaign.TrackersType.AdVideoGuaranteedFirstQuartile, Campaign.TrackersType.AdVideoGuaranteedMidpoint, Campaign.TrackersType.AdVideoGuaranteedThirdQuartile);
        if (position >= mCampaign.getGuaranteedDuration()) {
            guaranteedDurationReached();
        }
    }

    /**
     * trackPercents sends, for each whole percent of the duration (in milliseconds) passed after
     * the last one sent, its progress tracker and at 25, 50 and 75 % its quartile tracker.
     * It returns the last percent sent; a duration of 0 sends nothing
     */
    private int trackPercents(int position, int duration, int sent, Campaign.TrackersType progress, Campaign.TrackersType... quartiles) {
        if (duration <= 0) return sent;
        int percent = (int) Math.min(100, position * 100L / duration);
        for (int p = sent + 1; p <= percent; p++) {
            if (p % 25 == 0 && p < 100) {
                sendTracker(quartiles[p / 25 - 1]);
            }
            sendTracker(mCampaign.getTrackerURLFromName(progress, String.valueOf(p)));
        }
        return Math.max(sent, percent);
    }

    /**
     * openLanding stops the video and displays the LandingFragment over the player
     */
    private void openLanding() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaybackOver = true;
        mPaused = false;
        mVideoView.pause();
        // The player is hidden, not replaced, so popping the landing never recreates it
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(getResources().getIdentifier("vc__container", "id", getActivity().getPackageName()),
                        LandingFragment.newInstance(mCampaign, mSetting, mPlayState), MovieActivity.FRAGMENT_LANDING_TAG)
                .addToBackStack(MovieActivity.FRAGMENT_LANDING_TAG).commit();
    }

    /**
     * showControls displays the controls and hides them after the delay (in seconds) of the
     * campaign, or of the settings when the campaign gives none (-1)
     */
    private void showControls() {
        mControlsLayout.setVisibility(View.VISIBLE);
        if (!mCampaign.getPlayerAutoHideControlsDisabled()) {
            int delay = mCampaign.getPlayerAutoHideControlsDelay() != -1 ? mCampaign.getPlayerAutoHideControlsDelay() : mSetting.getPlayerAutoHideControlsDelay();
            mHandler.removeCallbacks(mHideControls);
            mHandler.postDelayed(mHideControls, delay * 1000);
        }
    }

    /**
     * sendTracker sends the trackers of the campaign for the given type
     */
    private void sendTracker(Campaign.TrackersType type) {
        sendTracker(mCampaign.getTrackerURLFromName(type));
    }

    /**
     * sendTracker sends the given tracker urls of the campaign
     */
    private void sendTracker(String[] urls) {
        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                mSetting.replaceParameters(urls, mCampaign),
                PlayerFragment.class.getSimpleName());
    }

    /**
     * initialiseComponent sets the texts and the listeners of the ui elements
     */
    private void initialiseComponent() {
        mWatchLabel.setText(mSetting.getDictionnaryForKey("android_player_label_watch"));
        mContinueLabel.setText(mSetting.getDictionnaryForKey("android_player_label_continue"));
        mContinueButton.setText(mSetting.getDictionnaryForKey("android_player_button_continue"));
        mContinueButton.setEnabled(false);

        // The call to action is displayed only when the campaign has a text for it
        if (!mCampaign.getPlayerHideCallToAction() && mCampaign.getLeadText() != null) {
            mMoreButton.setText(mCampaign.getLeadText());
            mMoreButton.setVisibility(View.VISIBLE);
            //Add Listener only if there is an URL
            if (mCampaign.getLeadUrl() != null) {
                mMoreButton.setOnClickListener(this);
            }
        } else {
            mMoreButton.setVisibility(View.GONE);
        }
        mVideoView.setOnClickListener(this);
    }

    /**
     * initialiseTextColor applies a colour and its alpha to the text of a view
     */
    private void initialiseTextColor(TextView v, ColorArray obj) {
        if (obj != null && obj.isColorArrayValid()) {
            v.setTextColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
            viewComponentSetAlpha(v, obj.getA());
        }
    }

    /**
     * initialiseButtonColor applies the default background and title colours to a button
     */
    private void initialiseButtonColor(Button b, ColorButtonArray colors) {
        if (colors != null && colors.getBackground() != null) {
            ColorArray obj = colors.getBackground().getDef();
            if (obj != null && obj.isColorArrayValid()) {
                b.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(b, obj.getA());
            }
        }
        if (colors != null && colors.getTitle() != null) {
            initialiseTextColor(b, colors.getTitle().getDef());
        }
    }

    /**
     * Allows to initialise the ui elements of the fragment as the SDK has asked to
     * apply the settings related to the ui of the fragment
     */
    private void initialiseUIStyle() {
        ColorArray obj = mCampaign.getPlayerColorBackground();
        if (obj != null && obj.isColorArrayValid()) {
            mPlayerLayout.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
            viewComponentSetAlpha(mPlayerLayout, 1);
        }
        initialiseTextColor(mWatchLabel, mCampaign.getPlayerColorLabelWatch());
        initialiseTextColor(mContinueLabel, mCampaign.getPlayerColorLabelContinue());
        initialiseButtonColor(mContinueButton, mCampaign.getPlayerColorButtonContinue());
        initialiseButtonColor(mMoreButton, mCampaign.getPlayerColorButtonMore());
    }

    /**
     * initialiseViewComponents is use to instance each ui component that we use in our
     * fragment of the SDK
     *
     * @param rootView is the mother view of the layout
     */
    private void initialiseViewComponents(View rootView) {
        mPlayerLayout = rootView.findViewById(getResources().getIdentifier("vc__player_layout", "id", getActivity().getPackageName()));
        mVideoView = (VideoView) rootView.findViewById(getResources().getIdentifier("vc__player_video_view", "id", getActivity().getPackageName()));
        mControlsLayout = rootView.findViewById(getResources().getIdentifier("vc__player_controls_layout", "id", getActivity().getPackageName()));
        mWatchLabel = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_label_watch", "id", getActivity().getPackageName()));
        mContinueLabel = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_label_continue", "id", getActivity().getPackageName()));
        mContinueButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__player_button_continue", "id", getActivity().getPackageName()));
        mMoreButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__player_button_more", "id", getActivity().getPackageName()));
    }
}
