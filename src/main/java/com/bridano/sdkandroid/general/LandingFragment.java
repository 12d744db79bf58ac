package com.bridano.sdkandroid.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/**
 *
 * Fragment which display the call to action as advertiser wants it.
 *
 */
public class LandingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * ARG_PLAY_STATE represent the key for the arguments given for the
     * fragment
     */
    public static final String ARG_PLAY_STATE = "playState";
    /**
     * We declare a pool of private keys which will be use to handle the
     * Fragment arguments.
     * TAG_INFO_ACTION_BUTTON_STATE is the key of the state of the info button
     */
    private static final String TAG_INFO_ACTION_BUTTON_STATE = "action_button_state";
    /**
     *  TAG_SOCIALS_ACTION_BUTTON_STATE is the key of the state of the social button
     */
    private static final String TAG_SOCIALS_ACTION_BUTTON_STATE = "action_button_socials";
    /**
     * mImageView represent the image displayed
     */
    private ImageView mImageView;
    /**
     * mBackToGameButton represent the button to return to the game
     */
    private Button mBackToGameButton;
    /**
     * mHeaderNumber represent the number of the screen of the advertising
     */
    private TextView mHeaderNumber;
    /**
     * mHeaderTextView represent the text to display above the image
     */
    private TextView mHeaderTextView;
    /**
     * mDetailButton represent the button available at the bottom of the fragment
     */
    private Button mDetailButton;
    /**
     * mDetailImageButton represent the banner button available at the bottom of the fragment
     * when the campaign has a banner
     */
    private ImageButton mDetailImageButton;
    /**
     *
     * mReplay represent the button which allows to replay the ad video
     */
    private ImageButton mReplay;
    /**
     * mShare represent the button which allows to share the ad
     */
    private ImageButton mShare;
    /**
     * mInfo represent the button which allows to display the image information on the image
     */
    private ImageButton mInfo;
    /**
     * mSocial represent the button which allows to display the social buttons on the image
     */
    private ImageButton mSocial;
    /**
     *
     * mOverlayLayout represent the RelativeLayout which is use when we need to display some
     * views over the image
     */
    private RelativeLayout mOverlayLayout;
    /**
     * mOverlayDescription represent the TextView of the description displayed over the image
     */
    private TextView mOverlayDescription;
    /**
     * mDescriptionDisplayed allows to know if the description is already displayed
     */
    private boolean mDescriptionDisplayed;
    /**
     * mSocialsDisplayed allows to know if the social buttons are already displayed
     */
    private boolean mSocialsDisplayed;
    /**
     * mShadowTop represent the shadow over the top of the picture
     */
    private ImageView mShadowTop;
    /**
     * mShadowBottom represent the shadow over the bottom of the picture
     */
    private ImageView mShadowBottom;
    /**
     * mFacebook represent the button opening the Facebook link of the campaign
     */
    private ImageButton mFacebook;
    /**
     * mTwitter represent the button opening the Twitter link of the campaign
     */
    private ImageButton mTwitter;
    /**
     * mGoogle represent the button opening the Google Plus link of the campaign
     */
    private ImageButton mGoogle;
    /**
     * mYoutube represent the button opening the Youtube link of the campaign
     */
    private ImageButton mYoutube;
    /**
     * mPlayState represent the play state of the video played by the user who
     * clicked on the call to action
     */
    private String mPlayState;


    /**
     * mLandingRelativeLayout represent the main container for the viewComponents
     */
    private RelativeLayout mLandingRelativeLayout;
    /**
     * mTopImageView represent the imageview at the top of the layout use
     * when the device is on landscape mode
     */
    private ImageView mTopImageView;
    /**
     * mFooterLinearLayout represent the linearLayout at the bottom of the layout
     * where the buttons are displayed when the device is on landscape mode
     */
    private LinearLayout mFooterLinearLayout;



    /**
     * mFadeIn represent the fade movement created through an xml file store in
     * the folder res/anim for the dialog for information
     */
    private int mFadeIn;
    /**
     * mFadeOut represent the fade movement created through an xml file store in
     * the folder res/anim for the dialog for information
     */
    private int mFadeOut;

    /**
     * mButtonSize represent the dimension of the different button over the image.
     */
    private int mButtonSize;
    /**
     * mActionButtonMargin represent the margin between the different button over the image.
     */
    private int mActionButtonMargin;

    /**
     * Use to set the arguments on the Fragment
     *
     * @param campaign  {@link com.bridano.sdkandroid.general.Campaign}
     * @param settings  {@link com.bridano.sdkandroid.general.SettingsApp}
     * @param playState playState on the video that invoke the call to action
     * @return an instance of LandingFragment
     */
    public static LandingFragment newInstance(Campaign campaign, SettingsApp settings, String playState) {
        // These keys must match the ones read back in onCreate.
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        args.putString(ARG_PLAY_STATE, playState);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @see com.bridano.sdkandroid.general.BaseFragment#doBack()
     */
    @Override
    public void doBack() {
        // The play state is reported to the manager before the hosting activity is closed.
        BridaNoManager.getInstance().videoViewIsCompleted(mPlayState);
        getActivity().finish();
    }

    /**
     * initHeaders is private function that manage headers.
     * <p/>
     * Manage the header 'ITEM' or 'ACCESS' with a label above the main image
     * <p/>
     * It also defined the number represent the current number of screen displayed
     */
    private void initHeaders() {
        // For ITEM placements the header is label, amount and name joined by spaces. A reward
        // amount of 50 named coins gives "<label> 50 coins". Any other type gets the
        // unknown-placement label.
        if (mCampaign.getPlacementType().compareTo("ITEM") == 0) {
            mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_landing_label_header_item") + " " + mCampaign.getRewardAmount() + " " + mCampaign.getRewardName());
        } else if (mCampaign.getPlacementType().compareTo("ACCESS") == 0) {
            mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_landing_label_header_access"));
        } else {
            mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_landing_label_header_unknown"));
        }
        // This screen always shows 2 as its screen number.
        mHeaderNumber.setText("2");
    }

    /**
     * initFooterButtons is a public function that allows to create listener on
     * each button which represent the footer
     */
    public void initFooterButtons() {
        // Share gets a listener only when there is a share text or a share url to pass to
        // WebViewActivity.startShare.
        if (mCampaign.getShareString() != null || mCampaign.getShareUrl() != null) {
            mShare.setOnClickListener(this);
        }
        mReplay.setOnClickListener(this);
    }

    /**
     * onCreate is part of the livecycle of the Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are set only when arguments exist, so the fragment must be created through
        // newInstance. onCreateView dereferences mCampaign.
        if (getArguments() != null) {
            mCampaign = (Campaign) getArguments().getSerializable("campaign");
            mSetting = (SettingsApp) getArguments().getSerializable("settings");
            mPlayState = getArguments().getString(ARG_PLAY_STATE);
        }
    }

    /**
     * onCreateView is part of the lifecycle of the Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, animations and dimens are looked up by name at runtime, not through R constants.
        // mFadeIn, mFadeOut, mButtonSize and mActionButtonMargin therefore hold resource ids. The
        // dimens are turned into pixels later with getDimensionPixelSize.
        View rootView = inflater.inflate(getResources().getIdentifier("vc__fragment_landing", "layout", getActivity().getPackageName()), container, false);
        mFadeIn = getResources().getIdentifier("vc__fade_in", "anim", getActivity().getPackageName());
        mFadeOut = getResources().getIdentifier("vc__fade_out", "anim", getActivity().getPackageName());
        mButtonSize = getResources().getIdentifier("vc__size_button", "dimen", getActivity().getPackageName());
        mActionButtonMargin = getResources().getIdentifier("vc__action_button_margin", "dimen", getActivity().getPackageName());
        // The view fields must be assigned before initialiseComponent and initialiseUIStyle, since
        // both dereference them.
        initialiseViewComponents(rootView);

        initialiseComponent(savedInstanceState);
        initialiseUIStyle();

        //
        // Case where an action display need to be automatically taken
        //

        String toDisplay = mCampaign.getLandingAutoOpenSection();
        // A switch on a null String throws NullPointerException, so the null check has to come
        // first. Unknown section names fall through without action.
        if (toDisplay != null && savedInstanceState == null) {
            // displaySocialButton and displayInfosButton toggle their section, so this runs only
            // on a fresh start: on recreation initialiseComponent has restored the saved sections.
            switch (toDisplay) {
                case "landingAutoOpenSectionSocial":
                    // This uses the same non-empty-links condition that makes mSocial visible in
                    // initialiseActionButtons.
                    if (mCampaign.getSocialLinks() != null && mCampaign.getSocialLinks().length > 0)
                        displaySocialButton();
                    break;
                case "landingAutoOpenSectionDescription":
                    if (mCampaign.getDescription() != null)
                        displayInfosButton();
                    break;
            }
        }

        return rootView;
    }

    /**
     * onClick is part of the lifecycle of the Fragment and allows to manage the click event
     * through the ClickListener
     */
    @Override
    public void onClick(View v) {
        // Views are matched by id, and the first matching branch wins. mDetailImageButton is
        // null-checked because its layout may not contain it.
        if (v.getId() == mBackToGameButton.getId()) {
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdUserBackToGame), mCampaign),
                    LandingFragment.class.getSimpleName());
            // The play state is reported before the activity finishes, the same as in doBack.
            BridaNoManager.getInstance().videoViewIsCompleted(mPlayState);
            getActivity().finish();
        } else if (v.getId() == mDetailButton.getId()
                || (mDetailImageButton != null && v.getId() == mDetailImageButton.getId())) {
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickThruMainRedirect), mCampaign),
                    LandingFragment.class.getSimpleName());
            Bundle params = new Bundle();
            // This bundle is read only when launchLink opens the in-app webview.
            params.putString("urlWebview", mCampaign.getLeadUrl());
            params.putSerializable("settingsApp", mSetting);
            params.putSerializable("campaign", mCampaign);
            launchLink(mCampaign.getLeadUrl(), mCampaign.getWebviewDisabled(), params);
        } else if (v.getId() == mInfo.getId()) {
            displayInfosButton();
        } else if (v.getId() == mSocial.getId()) {
            displaySocialButton();
        } else if (v.getId() == mReplay.getId()) {
            // Any open overlay is closed before the replay player starts.
            clearOverlayLayout();
            Intent tostart = new Intent(getActivity(), FullScreenPlayerActivity.class);
            // The video is read from the app's files directory. A movie name of clip.mp4 gives
            // <filesDir>/clip.mp4.
            File f = new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + mCampaign.getMovieName());
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoReplay), mCampaign),
                    LandingFragment.class.getSimpleName());
            Bundle bundle = new Bundle();
            bundle.putString("urlOfcampaignToPlay", f.getAbsolutePath());
            tostart.putExtras(bundle);
            startActivity(tostart);
        } else if (v.getId() == mShare.getId()) {
            clearOverlayLayout();
            WebViewActivity.startShare(getActivity(), mCampaign.getShareString(), mCampaign.getShareUrl(),
                    mSetting.getDictionnaryForKey("android_webview_actionsheet_share"), mCampaign.getLeadUrl());
        } // Social button
        else if (v.getId() == mFacebook.getId()) {
            clickOnActionButton(mCampaign.getSocialLinksForKey("facebook"), Campaign.TrackersType.AdLandingClickThruSocialFacebook);
        } else if (v.getId() == mTwitter.getId()) {
            clickOnActionButton(mCampaign.getSocialLinksForKey("twitter"), Campaign.TrackersType.AdLandingClickThruSocialTwitter);
        } else if (v.getId() == mGoogle.getId()) {
            clickOnActionButton(mCampaign.getSocialLinksForKey("google"), Campaign.TrackersType.AdLandingClickThruSocialGplus);
        } else if (v.getId() == mYoutube.getId()) {
            clickOnActionButton(mCampaign.getSocialLinksForKey("youtube"), Campaign.TrackersType.AdLandingClickThruSocialYoutube);
        } // When we clicked on the image or the overlay layout
        else if (v.getId() == mImageView.getId() || v.getId() == mOverlayLayout.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("urlWebview", mCampaign.getLeadUrl());
            bundle.putSerializable("settingsApp", mSetting);
            bundle.putSerializable("campaign", mCampaign);
            launchLink(mCampaign.getLeadUrl(), mCampaign.getWebviewDisabled(), bundle);
            //Tracking
            Campaign.TrackersType type = (v.getId() == mImageView.getId()) ? Campaign.TrackersType.AdLandingClickThruThumbnail : Campaign.TrackersType.AdLandingClickThruDescription;
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(type), mCampaign),
                    LandingFragment.class.getSimpleName());
        }
    }

    /**
     * Use to get the state of the viewcomponents before a change of the livecycle
     * of the Fragment in order to save these states and restore them later
     * @param saveInstanceState has the bundle to store the state of the viewComponents
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // These flags are read back in initialiseComponent to reopen the overlay that was showing
        // when the state was saved.
        saveInstanceState.putBoolean(TAG_INFO_ACTION_BUTTON_STATE, mDescriptionDisplayed);
        saveInstanceState.putBoolean(TAG_SOCIALS_ACTION_BUTTON_STATE, mSocialsDisplayed);
    }

    /**
     * Allows to initialise the ui elements of the fragment as the SDK has asked to
     * apply the settings related to the ui of the fragment
     */
    private void initialiseUIStyle() {
        ColorArray obj = null;

        // Text Header
        obj = mCampaign.getLandingColorLabelCongrats();
        if (obj != null && obj.isColorArrayValid()) {
            // Color.rgb builds an opaque colour, so the colour's alpha is applied separately
            // through setAlpha. That alpha fades the whole view, not just its text.
            mHeaderTextView.setTextColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
            viewComponentSetAlpha(mHeaderTextView, obj.getA());
        }

        //Text Description
        obj = mCampaign.getLandingColorLabelDescription();
        if (obj != null && obj.isColorArrayValid()) {
            mOverlayDescription.setTextColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
            viewComponentSetAlpha(mOverlayDescription, obj.getA());
        }

        // BackGround
        obj = mCampaign.getLandingColorBackground();
        if (obj != null && obj.isColorArrayValid()) {
            // mLandingRelativeLayout is found only in portrait. In landscape it stays null, so the
            // background colour goes to the top image and the footer instead. The background alpha
            // is always forced to 1, whatever the colour's alpha.
            if (mLandingRelativeLayout != null) {
                mLandingRelativeLayout.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mLandingRelativeLayout, 1);
            } else {
                mTopImageView.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mTopImageView, 1);
                mFooterLinearLayout.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mFooterLinearLayout, 1);
            }
        }

        // Back Button
        if (mCampaign.getLandingColorButtonBack() != null && mCampaign.getLandingColorButtonBack().getBackground() != null) {
            obj = mCampaign.getLandingColorButtonBack().getBackground().getDef();
            if (obj != null && obj.isColorArrayValid()) {
                mBackToGameButton.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mBackToGameButton, obj.getA());
            }
        }
        if (mCampaign.getLandingColorButtonBack() != null && mCampaign.getLandingColorButtonBack().getTitle() != null) {
            obj = mCampaign.getLandingColorButtonBack().getTitle().getDef();
            if (obj != null && obj.isColorArrayValid()) {
                mBackToGameButton.setTextColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                // This alpha and the background alpha above both go to the same button. When both
                // colours are valid, the title's alpha is applied last and wins.
                viewComponentSetAlpha(mBackToGameButton, obj.getA());
            }
        }

        // More button
        if (mCampaign.getLandingColorButtonMore() != null && mCampaign.getLandingColorButtonMore().getBackground() != null) {
            obj = mCampaign.getLandingColorButtonMore().getBackground().getDef();
            if (obj != null && obj.isColorArrayValid()) {
                mDetailButton.setBackgroundColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mDetailButton, obj.getA());
            }
        }
        if (mCampaign.getLandingColorButtonMore() != null && mCampaign.getLandingColorButtonMore().getTitle() != null) {
            obj = mCampaign.getLandingColorButtonMore().getTitle().getDef();
            if (obj != null && obj.isColorArrayValid()) {
                mDetailButton.setTextColor(Color.rgb(obj.getR(), obj.getG(), obj.getB()));
                viewComponentSetAlpha(mDetailButton, obj.getA());
            }
        }
    }


    /**
     * initialiseViewComponents is use to instance each ui component that we use in our
     * fragment of the SDK
     *
     * @param rootView is the mother view of the layout
     */
    private void initialiseViewComponents(View rootView) {
        // Every id is resolved by name inside the host app's package. findViewById returns null
        // for any id the inflated layout lacks; onClick null-checks only mDetailImageButton.
        mHeaderNumber = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_number_header_txt", "id", getActivity().getPackageName()));
        mHeaderTextView = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_txtview_header_txt", "id", getActivity().getPackageName()));
        mImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_image_view", "id", getActivity().getPackageName()));
        mDetailButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_button", "id", getActivity().getPackageName()));
        mBackToGameButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_continue_button", "id", getActivity().getPackageName()));
        mDetailImageButton = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_image_button", "id", getActivity().getPackageName()));
        mInfo = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_informations", "id", getActivity().getPackageName()));
        mReplay = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_reload", "id", getActivity().getPackageName()));
        mSocial = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_social", "id", getActivity().getPackageName()));
        mShare = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_share", "id", getActivity().getPackageName()));
        mOverlayLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_layout", "id", getActivity().getPackageName()));
        mOverlayDescription = (TextView) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_text_view", "id", getActivity().getPackageName()));
        mShadowTop = (ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_overlay_shadow_top", "id", getActivity().getPackageName()));
        mShadowBottom = (ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_overlay_shadow_bottom", "id", getActivity().getPackageName()));
        mFacebook = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_facebook_button", "id", getActivity().getPackageName()));
        mTwitter = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_twitter_button", "id", getActivity().getPackageName()));
        mGoogle = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_google_button", "id", getActivity().getPackageName()));
        mYoutube = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_youtube_button", "id", getActivity().getPackageName()));

        //
        // If it is under an landscape orientation we need to getcomponents of the relativeLayout component
        //
        if (getActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            mTopImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("imageview_top_landing", "id", getActivity().getPackageName()));
            mFooterLinearLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("vc__bottom_layout", "id", getActivity().getPackageName()));
        } else {
            mLandingRelativeLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__landing_relative_layout", "id", getActivity().getPackageName()));
        }
    }


    /**
     * hideButton allows to hide a visible button and remove its click listener
     *
     * @param b the button
     */
    private void hideButton(ImageButton b) {
        // Only a visible button is changed. Its listener is removed as well, so a hidden button
        // never reacts to clicks.
        if (b.getVisibility() == View.VISIBLE) {
            b.setVisibility(View.GONE);
            b.setOnClickListener(null);
        }
    }

    /**
     * manageSocialButtons display the different social buttons available on the current app depending on the URL
     * for each button provide through the settings page
     */
    private void manageSocialButtons(boolean animShow, Animation anim) {
        // When hiding, the animation argument is ignored, so clearOverlayLayout can pass null.
        if (!animShow) {
            hideButton(mFacebook);
            hideButton(mTwitter);
            hideButton(mGoogle);
            hideButton(mYoutube);
        } else {
            // A button receives these sized, right-margined params only when the next button in
            // the fixed order facebook, twitter, google, youtube has a link. Youtube never
            // receives them here. One LayoutParams instance is shared by all the buttons that get
            // it.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(mButtonSize), getResources().getDimensionPixelSize(mButtonSize));
            layoutParam.setMargins(0, 0, getResources().getDimensionPixelSize(mActionButtonMargin), 0);

            //
            // Manage the facebook button
            //
            if (mCampaign.getSocialLinksForKey("facebook") != null) {
                mFacebook.setVisibility(View.VISIBLE);
                mFacebook.startAnimation(anim);
                mFacebook.setOnClickListener(this);
            }

            //
            // Manage the twitter button
            //
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("facebook"), null, null, anim, mFacebook);
            if (mCampaign.getSocialLinksForKey("twitter") != null) {
                mFacebook.setLayoutParams(layoutParam);
                mTwitter.setVisibility(View.VISIBLE);
                mTwitter.startAnimation(anim);
                mTwitter.setOnClickListener(this);
            }

            //
            // Manage the google button
            //
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("twitter"), mFacebook, layoutParam, anim, mTwitter);
            if (mCampaign.getSocialLinksForKey("google") != null) {
                mTwitter.setLayoutParams(layoutParam);
                mGoogle.setVisibility(View.VISIBLE);
                mGoogle.startAnimation(anim);
                mGoogle.setOnClickListener(this);
            }

            //
            // Manage the youtube button
            //
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("google"), mTwitter, layoutParam, anim, mGoogle);
            if (mCampaign.getSocialLinksForKey("youtube") != null) {
                mGoogle.setLayoutParams(layoutParam);
                mYoutube.setVisibility(View.VISIBLE);
                mYoutube.startAnimation(anim);
                mYoutube.setOnClickListener(this);
            }

            // Manage the last available button (resetting last use button available)
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("youtube"), mGoogle, layoutParam, anim, mYoutube);
        }
    }

    /**
     * updatedButton is the previous button in the order and may be null, as for facebook;
     * otherButton is the one shown when linksForKey is non-null.
     */
    private void manageSocialButtonsIndividual(String linksForKey, ImageButton updatedButton, LinearLayout.LayoutParams layoutParam,
                                               Animation anim, ImageButton otherButton) {
        // Show the button when it has a link, applying the layout params to the previous one
        if (linksForKey != null) {
            if (updatedButton != null)
                updatedButton.setLayoutParams(layoutParam);
            otherButton.setVisibility(View.VISIBLE);
            otherButton.setAnimation(anim);
            otherButton.startAnimation(anim);
            otherButton.setOnClickListener(this);
        }
    }


    /**
     * displayInfosButton()
     * allows to display information about on the image
     */
    private void displayInfosButton() {
        //
        // Case the button is already active
        //
        if (mDescriptionDisplayed) {
            // Creating the listener which will manage the end of the animation for the mOverlayDescription view component
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), mFadeOut);
            // When the fade-out ends, the description and the overlay are set to GONE.
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mOverlayDescription.setVisibility(View.GONE);
                    mOverlayLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //Nothing to do here
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //Nothing to do here
                }
            };
            fadeOutAnim.setAnimationListener(animationListener);
            mOverlayDescription.startAnimation(fadeOutAnim);
            mOverlayLayout.startAnimation(fadeOutAnim);
            clearOverlayLayout();
            mDescriptionDisplayed = false;
            // Removing the listener stops a closed overlay from still opening the lead url on tap.
            mOverlayLayout.setOnClickListener(null);
        }
        //
        // Case the button is disable and need to be animated
        //
        else {
            //Update the overlay layout if it is enable and there is an URL
            if (mCampaign.getLandingEnableDescriptionButton() && mCampaign.getLeadUrl() != null)
                mOverlayLayout.setOnClickListener(this);
            mSocialsDisplayed = false;
            // Opening the description first clears the social overlay; the two sections are never
            // shown together. mInfo.setSelected and mDescriptionDisplayed come after the clear
            // because the clear sets both to false.
            clearOverlayLayout();
            mInfo.setSelected(true);
            mOverlayDescription.setText(mCampaign.getDescription());
            mOverlayDescription.setVisibility(View.VISIBLE);
            mOverlayLayout.setVisibility(View.VISIBLE);
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), mFadeIn);
            mOverlayDescription.startAnimation(fadeInAnim);
            mOverlayLayout.startAnimation(fadeInAnim);
            mDescriptionDisplayed = true;
            //Tracking that the user has clicked on the button to open the description field
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickDescriptionButton),mCampaign),
                    LandingFragment.class.getSimpleName());
            mShadowBottom.setVisibility(View.VISIBLE);
            mShadowTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * displaySocialButton() allows to display the different socials button and
     * manage the displays of the different elements related to the socials
     * network
     */
    private void displaySocialButton() {
        //
        // Case already displayed
        //
        if (mSocialsDisplayed) {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), mFadeOut);
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mOverlayLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //Nothing to do here
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //Nothing to do
                }
            };
            fadeOutAnim.setAnimationListener(animationListener);
            mOverlayLayout.startAnimation(fadeOutAnim);
            clearOverlayLayout();
            mSocialsDisplayed = false;
        }
        //
        // case not displayed
        //
        else {
            // While social buttons are shown, the overlay itself takes no clicks, so only the
            // individual social buttons react.
            mOverlayLayout.setOnClickListener(null);
            mDescriptionDisplayed = false;
            clearOverlayLayout();
            mSocial.setSelected(true);
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), mFadeIn);
            // The buttons are made visible and animated before the overlay that contains them is
            // shown and faded in. All of them share the single fadeInAnim instance.
            manageSocialButtons(true, fadeInAnim);
            mOverlayLayout.setVisibility(View.VISIBLE);
            mOverlayLayout.startAnimation(fadeInAnim);
            mSocialsDisplayed = true;
            //Tracking that the user has clicked on the button to display the social network section
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickSocialButton),mCampaign),
                    LandingFragment.class.getSimpleName());
            mShadowBottom.setVisibility(View.VISIBLE);
            mShadowTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This resets both flags and both selected states and hides every overlay view. Callers that
     * open a section must set their flag and selection after calling it, or the reset undoes them.
     */
    private void clearOverlayLayout() {
        manageSocialButtons(false, null);
        mSocial.setSelected(false);
        mSocialsDisplayed = false;
        mDescriptionDisplayed = false;
        mInfo.setSelected(false);
        mOverlayDescription.setVisibility(View.GONE);
        mOverlayLayout.setVisibility(View.GONE);
        mShadowBottom.setVisibility(View.GONE);
        mShadowTop.setVisibility(View.GONE);
    }


    /**
     * clickOnActionButton is use to manage the click on the social button
     * It tracks first the call to the URL then opens the url
     *
     * @param url         allows to talk about where this app should go
     * @param trackerName allows to know what type of tracker we want to use
     */
    private void clickOnActionButton(String url, Campaign.TrackersType trackerName) {
        // The click is tracked before the link opens. The social url is passed both to launchLink
        // and, in the bundle, to the webview.
        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                mSetting.replaceParameters(mCampaign.getTrackerURLFromName(trackerName), mCampaign),
                LandingFragment.class.getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putString("urlWebview", url);
        bundle.putSerializable("settingsApp", mSetting);
        bundle.putSerializable("campaign", mCampaign);
        launchLink(url, mCampaign.getWebviewDisabled(), bundle);
    }

    /**
     * initFooters is use to display and manage the banner image or the string
     * of the call to action
     */
    private void initFooters() {
        // The banner image takes precedence over the text call-to-action. Both are suppressed when
        // the campaign hides the call to action. A listener is attached only when a lead url
        // exists, because launchLink splits the url.
        if (!mCampaign.getLandingHideCallToAction() && mDetailImageButton != null && mCampaign.getBanner() != null) {
            mDetailImageButton.setVisibility(View.VISIBLE);
            // Get the banner
            Bitmap thumbnail = ManageFile.getThumbnailFromStorage(getActivity(), mCampaign, ManageFile.DirectoryName.banners.toString());
            mDetailImageButton.setImageBitmap(thumbnail);
            if (mCampaign.getLeadUrl() != null) {
                mDetailImageButton.setOnClickListener(this);
            }
        } else if (!mCampaign.getLandingHideCallToAction() && mDetailButton != null && mCampaign.getLeadText() != null) {
            mDetailButton.setText(mCampaign.getLeadText());
            mDetailButton.setVisibility(View.VISIBLE);
            //Add Listener only if there is an URL
            if (mCampaign.getLeadUrl() != null) {
                mDetailButton.setOnClickListener(this);
            }

        }
        // The back-to-game button is always labelled and wired, whatever the campaign says about
        // the call to action.
        mBackToGameButton.setText(mSetting.getDictionnaryForKey("android_landing_button_backtogame"));
        mBackToGameButton.setOnClickListener(this);
    }


    /**
     * initialiseComponent has the fonction to initialise the ui elements which are
     * the header, the image, the footers and the action buttons
     *
     * @param savedInstanceState {@link android.os.Bundle} save the current instance state
     */
    private void initialiseComponent(Bundle savedInstanceState) {
        initHeaders();
        mImageView.setImageBitmap(ManageFile.getThumbnailFromStorage(getActivity(), mCampaign, ManageFile.DirectoryName.thumbnails.toString()));

        //Set the listener only if the thumbnail button is enabled and there is an URL
        if (mCampaign.getLandingEnableThumbnailButton() && mCampaign.getLeadUrl() != null)
            mImageView.setOnClickListener(this);

        initFooters();
        // initFooterButtons runs before initialiseActionButtons. That later step reassigns layout
        // params on mSocial and mReplay and may hide mShare.
        initFooterButtons();
        // Restore the overlay state saved before the fragment was recreated
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(TAG_SOCIALS_ACTION_BUTTON_STATE))
                displaySocialButton();
            if (savedInstanceState.getBoolean(TAG_INFO_ACTION_BUTTON_STATE))
                displayInfosButton();
        } else {
            // On a fresh start neither overlay is open.
            mSocialsDisplayed = false;
            mDescriptionDisplayed = false;
        }
        initialiseActionButtons();
    }

    /**
     * initialiseActionButtons is use to manage how the action buttons appears depending of the
     * campaign
     */
    private void initialiseActionButtons() {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(mButtonSize), getResources().getDimensionPixelSize(mButtonSize));
        layoutParam.setMargins(0, 0, getResources().getDimensionPixelSize(mActionButtonMargin), 0);

        //Case where the button information is asked to be active
        if (mCampaign.getDescription() != null) {
            mInfo.setEnabled(true);
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setOnClickListener(this);
            mInfo.setLayoutParams(layoutParam);
        }

        //Case where the social layout is enabled
        if (mCampaign.getSocialLinks() != null && mCampaign.getSocialLinks().length > 0) {
            mSocial.setEnabled(true);
            mSocial.setVisibility(View.VISIBLE);
            mSocial.setOnClickListener(this);
        }

        if (!mCampaign.getLandingEnableShareButton()) {
            mShare.setEnabled(false);
            mShare.setVisibility(View.GONE);
        }
        // mSocial and mReplay always get the sized, margined params, even while mSocial stays
        // hidden.
        mSocial.setLayoutParams(layoutParam);
        mReplay.setLayoutParams(layoutParam);
    }
}
