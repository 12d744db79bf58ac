/*
 * Carries what is known about one ad campaign: content links and texts, per-event tracking URLs,
 * presentation options, landing and player colours, a download status and a retry counter. Option
 * and style flags are stored as ints and read back through boolean getters that treat any nonzero
 * value as true. Cached media file names are built from advertCode and videoId. Tracker lookups
 * match TrackersType names against TrackersModel event strings, and toString writes a subset of
 * the fields as JSON text using the Key names. The class is Serializable, so every field,
 * including status and the try count, goes with a serialized copy.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Campaign implements Serializable  {
	private String advertCode;
	private String description1;
	private int guaranteedDuration;
	/**
	 * Starts null; getSocialLinks, getSocialLinksForKey and toString each check for null before
	 * using it.
	 */
	private Map<String, String> socialLinks = null;
	private String thumbnail;
	private String banner;
	private String publicName;
	private String leadText;
	private String leadUrl;
	/**
	 * Searched in array order by getTrackerURLFromName; the first entry whose event string matches
	 * wins, so a later duplicate is never returned.
	 */
	private TrackersModel[] trackingEvents;
	private String placementCode;
	private String placementType;
	private String rewardName;
	private String rewardAmount;
	private int duration;
	private String videoUrl;
	private String videoQuality;
	private String videoId;
	/**
	 * Starts as NDOWNLOAD and changes only through setStatus.
	 */
	private Status status = Status.NDOWNLOAD;
	private String campaignCode;
	private String checksum;
	private String networkCode;
	/**
	 * Retry counter starting at 0, raised by incrementTry and cleared by resetTry; nothing here
	 * caps it.
	 */
	private int mTry = 0;
	
	// Optional param
	private int presentShareOption = 1;
	/**
	 * Both present options default to 1, so the share and browser entries count as shown unless
	 * set to 0; displayActionOverflow reads them.
	 */
	private int presentBrowserOption = 1;
	private String shareString;
	private String shareUrl;
	private String browserUrl;
	private String viewCode;
	/**
	 * 0 leaves the web view enabled; getWebviewDisabled turns any nonzero value into true.
	 */
	private int webviewDisabled = 0;
	private CustomLink[] customActivities;
	private String webviewTitle;
	
	// Styles
	private int landingEnableShareButton = 0;
	/**
	 * These style flags default to 0, which their getters read as false; a stored value such as 2
	 * reads as true.
	 */
	private int playerEnableAutoTransition = 0;
	private int landingEnableThumbnailButton = 0;
	private int landingEnableDescriptionButton = 0;
	private String landingAutoOpenSection = null;
	private int landingHideCallToAction = 0;
	private int playerHideCallToAction = 0;
	private int playerAutoHideControlsDisabled = 0;
	/**
	 * The getter returns -1 unchanged when this was never set, with no substitute delay.
	 */
	private int playerAutoHideControlsDelay = -1;
	/**
	 * Colour settings stay null until their setters run. A ColorButtonArray nests per-part
	 * ButtonArray colours, each holding one ColorArray per button state.
	 */
	private ColorArray landingColorBackground;
	private ColorButtonArray landingColorButtonBack;
	private ColorButtonArray landingColorButtonMore;
	private ColorArray landingColorLabelCongrats;
	private ColorArray landingColorLabelDescription;
	private ColorArray playerColorBackground;
	private ColorButtonArray playerColorButtonContinue;
	private ColorButtonArray playerColorButtonMore;
	private ColorArray playerColorLabelContinue;
	private ColorArray playerColorLabelWatch;
	
	/**
	 * Download progress and failure states, stored in status and changed through setStatus.
	 */
	public enum Status {
		NDOWNLOAD, 	// Not download
		DOWNLOAD, 	// In download
		EDOWNLOAD, 	// Error download
		ECHECKSUM, 	// Error checksum
		ESAVE, 		// Error save
		EBANNER,
		BSAVE,
		SDOWNLOAD,
		BADOWNLOAD,
		TSAVE
	};
	
	public enum State {
		OK,
		CANCEL,
		ERROR,
	}
	
	/**
	 * Constant names double as JSON keys: toString calls Key.x.toString(), which yields the
	 * constant's name, so Key.videoId gives "videoId" and Key.description1 gives "description1".
	 */
	public enum Key {
		advertCode,
		description1,
		socialLinks,
		guaranteedDuration,
		thumbnail,
		banner,
		duration,
		publicName,
		leadText, 
		leadUrl,
		checksum,
		trackers, 
		placementCode,
		placementType,
		rewardName,
		rewardAmount,
		conversionRate,
		payout,
		videoUrl,
		videoQuality,
		videoId,
		campaignCode
	}
	
	/**
	 * Constant names have to equal the event strings held by TrackersModel for a lookup to
	 * succeed. The ProgressXX variants are templates whose XX is replaced by a two-digit percent
	 * in the two-argument lookup.
	 */
	public enum TrackersType {
		AdVideoVolumeMute,
		AdVideoVolumeUnmute,
		AdImpression,
		AdVideoPlay,
		AdVideoPause,
		AdVideoStart,
		AdVideoFirstQuartile,
		AdVideoMidpoint,
		AdVideoThirdQuartile,
		AdVideoComplete,
		AdVideoProgressXX,
		AdVideoReplay,
		AdVideoGuaranteedFirstQuartile,
		AdVideoGuaranteedMidpoint,
		AdVideoGuaranteedThirdQuartile,
		AdVideoGuaranteedComplete,
		AdVideoGuaranteedProgressXX,
		AdVideoGuaranteedValidate,
		AdPlayerClickThruMainRedirect,
		AdLandingClickThruMainRedirect,
		AdLandingClickDescriptionButton,
		AdLandingClickThruDescription,
		AdLandingClickThruThumbnail,
		AdLandingClickSocialButton,
		AdLandingClickThruSocialFacebook,
		AdLandingClickThruSocialTwitter,
		AdLandingClickThruSocialGplus,
		AdLandingClickThruSocialYoutube,
		AdLandingClickThruShareButton,
		AdWebViewClickThruActionButton,
		AdWebViewClickThruCustomActivity,
		AdWebViewClickThruShareButton,
		AdWebViewClickThruBrowserButton,
		AdUserBackToGame,
		AdUserCancel,
		AdError
	}
	
	public Campaign() {
		
	}
	
	/**
	 * Writes the value only when it is non-null, so a null field leaves no key at all rather than
	 * a JSON null. Returns the same object, which supports the reassigning call style used in
	 * toString.
	 */
	public JSONObject addStringToJSONObject(JSONObject json, String name, String value) throws JSONException {
		if (value != null) {
			json.put(name, value);
		}
		return json;
	}
	
	/**
	 * True when at least one overflow entry exists: browser option on, share option on, or a
	 * non-empty custom activity list. Example: both options 0 and customActivities null gives
	 * false; both options 0 with one CustomLink gives true.
	 */
	public boolean displayActionOverflow() {
		return !(getPresentBrowserOption() == false && getPresentShareOption() == false && (getCustomActivities() == null || getCustomActivities().length == 0));
	}
	
	public String getAdvertCode() {
		return advertCode;
	}
	
	public String getBanner() {
		return banner;
	}

	public String getBrowserUrl() {
		return browserUrl;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public String getCheckSum() {
		return checksum;
	}

	public CustomLink[] getCustomActivities() {
		return customActivities;
	}

	public String getDescription() {
		return description1;
	}
	
	public int getDuration() {
		return duration;
	}
	
	/**
	 * Built from advertCode and videoId, e.g. "A1" and "v9" give "A1-v9.png"; a null part is
	 * rendered as "null" by string concatenation.
	 */
	public String getFileName() {
		return getAdvertCode() + "-" + getVideoId() + ".png";
	}

	public int getGuaranteedDuration() {
		return guaranteedDuration;
	}

	public String getLandingAutoOpenSection() {
		return landingAutoOpenSection;
	}

	public ColorArray getLandingColorBackground() {
		return landingColorBackground;
	}

	public ColorButtonArray getLandingColorButtonBack() {
		return landingColorButtonBack;
	}

	public ColorButtonArray getLandingColorButtonMore() {
		return landingColorButtonMore;
	}

	public ColorArray getLandingColorLabelCongrats() {
		return landingColorLabelCongrats;
	}

	public ColorArray getLandingColorLabelDescription() {
		return landingColorLabelDescription;
	}

	/**
	 * Each int-backed flag getter returns true for any nonzero value, not only for 1.
	 */
	public boolean getLandingEnableDescriptionButton() {
		return landingEnableDescriptionButton != 0;
	}
	
	public boolean getLandingEnableShareButton() {
		return landingEnableShareButton != 0;
	}
	
	public boolean getLandingEnableThumbnailButton() {
		return landingEnableThumbnailButton != 0;
	}
	
	public boolean getLandingHideCallToAction() {
		return landingHideCallToAction != 0;
	}
	
	public String getLeadText() {
		return leadText;
	}

	public String getLeadUrl() {
		return leadUrl;
	}

	/**
	 * Quality becomes the last name segment, e.g. "A1-v9-hd.mp4". With no quality it falls back to
	 * the fixed segment "l", giving "A1-v9-l.mp4".
	 */
	public String getMovieName() {
		if (getVideoQuality() != null) {
			return getAdvertCode() + "-" + getVideoId() + "-" + getVideoQuality() + (".mp4");
		}
		return getAdvertCode() + "-" + getVideoId() + "-l" + (".mp4");
	}
	
	public String getNetworkCode() {
		return networkCode;
	}
	
	public String getPlacementCode() {
		return placementCode;
	}
	
	public String getPlacementType() {
		return placementType;
	}
	
	public int getPlayerAutoHideControlsDelay() {
		return playerAutoHideControlsDelay;
	}

	public boolean getPlayerAutoHideControlsDisabled() {
		return playerAutoHideControlsDisabled != 0;
	}

	public ColorArray getPlayerColorBackground() {
		return playerColorBackground;
	}

	public ColorButtonArray getPlayerColorButtonContinue() {
		return playerColorButtonContinue;
	}

	public ColorButtonArray getPlayerColorButtonMore() {
		return playerColorButtonMore;
	}

	public ColorArray getPlayerColorLabelContinue() {
		return playerColorLabelContinue;
	}

	public ColorArray getPlayerColorLabelWatch() {
		return playerColorLabelWatch;
	}

	public boolean getPlayerEnableAutoTransition() {
		return playerEnableAutoTransition != 0;
	}

	public boolean getPlayerHideCallToAction() {
		return playerHideCallToAction != 0;
	}
	
	public boolean getPresentBrowserOption() {
		return presentBrowserOption != 0;
	}

	public boolean getPresentShareOption() {
		return presentShareOption != 0;
	}
	
	public String getPublicName() {
		return publicName;
	}
	
	public String getRewardAmount() {
		return rewardAmount;
	}
	
	public String getRewardName() {
		return rewardName;
	}
	
	/**
	 * Never returns null: missing share text becomes the empty string.
	 */
	public String getShareString() {
		return shareString == null ? "" : shareString;
	}

	/**
	 * Falls back to leadUrl when no share URL was set, so the result is still null if both are
	 * missing.
	 */
	public String getShareUrl() {
		return shareUrl == null ? leadUrl : shareUrl;
	}
	
	/**
	 * Returns null when the map is missing, as the landing expects. Values come back in the map's
	 * iteration order, converted to String[].
	 */
	public String[] getSocialLinks() {
		if (socialLinks == null) return null;
		Object[] objects = socialLinks.values().toArray();
		return Arrays.copyOf(objects, objects.length, String[].class);
	}
	
	/**
	 * Null when the map is missing or lacks the key; the null check runs first, so a missing map
	 * is never touched.
	 */
	public String getSocialLinksForKey(String key) {
		return socialLinks != null && socialLinks.containsKey(key) ? socialLinks.get(key) : null;
	}
	
	public Status getStatus() {
		return status;
	}

	public String getThumbnailLink() {
		return thumbnail;
	}
	
	/**
	 * Returns the URL array of the first tracker whose event equals the enum name exactly, or null
	 * when the list is null, empty or has no match. Here "AdVideoProgressXX" is matched literally;
	 * the percent overload handles the XX templates.
	 */
	public String[] getTrackerURLFromName(TrackersType eventName) {
		if (trackingEvents == null || trackingEvents.length == 0) return null;
		for (TrackersModel tracker: trackingEvents) {
			if (tracker.getEvent().equals(eventName.toString())) {
				return tracker.getUrls();
			}
		}
		return null;
	}
	
	public String[] getTrackerURLFromName(TrackersType eventName, String percent) {
		// A single-digit percent is left-padded, so "5" becomes "05" and AdVideoProgressXX is
		// looked up as "AdVideoProgress05". Values such as "50" or "100" pass through unchanged.
		if (percent != null && percent.length() == 1) {
			percent = "0" + percent;
		}
		// A null percent returns null before any search, as there is nothing to substitute.
		if (percent == null || trackingEvents == null || trackingEvents.length == 0) return null;
		for (TrackersModel tracker: trackingEvents) {
			// For a name without XX, replace changes nothing, and the search then behaves like the
			// one-argument overload.
			if (tracker.getEvent().equals(eventName.toString().replace("XX", percent))) {
				return tracker.getUrls();
			}
		}
		return null;
	}
	
	public TrackersModel[] getTrackers() {
		return trackingEvents;
	}
	
	public int getTry() {
		return mTry;
	}
	
	public String getVideoId() {
		return videoId;
	}
	
	public String getVideoQuality() {
		return videoQuality;
	}
	
	public String getVideoURL() {
		return videoUrl;
	}
	
	public String getViewCode() {
		return viewCode;
	}

	public boolean getWebviewDisabled() {
		return webviewDisabled != 0;
	}

	public String getWebviewTitle() {
		return webviewTitle;
	}

	public void incrementTry() {
		++mTry;
	}
	
	public void resetTry() {
		mTry = 0;
	}

	public void setAdvertCode(String mAdvertCode) {
		advertCode = mAdvertCode;
	}
	
	public void setBanner(String mBanner) {
		banner = mBanner;
	}
	
	public void setCampaignCode(String mCampaignCode) {
		campaignCode = mCampaignCode;
	}
	
	public void setCheckSum(String mCheckSum) {
		checksum = mCheckSum;
	}

	public void setDescription(String mDescription) {
		description1 = mDescription;
	}

	public void setDuration(int mDuration) {
		duration = mDuration;
	}
	
	public void setGuaranteedDuration(int mGuaranteedDuration) {
		guaranteedDuration = mGuaranteedDuration;
	}

	public void setLandingAutoOpenSection(String landingAutoOpenSection) {
		this.landingAutoOpenSection = landingAutoOpenSection;
	}

	public void setLandingColorBackground(ColorArray landingColorBackground) {
		this.landingColorBackground = landingColorBackground;
	}

	public void setLandingColorButtonBack(ColorButtonArray landingColorButtonBack) {
		this.landingColorButtonBack = landingColorButtonBack;
	}

	public void setLandingColorButtonMore(ColorButtonArray landingColorButtonMore) {
		this.landingColorButtonMore = landingColorButtonMore;
	}

	public void setLandingColorLabelCongrats(ColorArray landingColorLabelCongrats) {
		this.landingColorLabelCongrats = landingColorLabelCongrats;
	}

	public void setLandingColorLabelDescription(ColorArray landingColorLabelDescription) {
		this.landingColorLabelDescription = landingColorLabelDescription;
	}

	public void setLandingEnableDescriptionButton(int mEnable) {
		landingEnableDescriptionButton = mEnable;
	}
	public void setLandingEnableShareButton(int mEnable) {
		landingEnableShareButton = mEnable;
	}
	
	public void setLandingEnableThumbnailButton(int mEnable) {
		landingEnableThumbnailButton = mEnable;
	}
	
	public void setLandingHideCallToAction(int mHide) {
		landingHideCallToAction = mHide;
	}
	
	public void setLeadText(String mLeadText) {
		leadText = mLeadText;
	}
	
	public void setLeadUrl(String mLeadUrl) {
		leadUrl = mLeadUrl;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public void setPlacementCode(String mPlacementCode) {
		placementCode = mPlacementCode;
	}
	
	public void setPlacementType(String mPlacementType) {
		placementType = mPlacementType;
	}

	public void setPlayerAutoHideControlsDelay(int playerAutoHideControlsDelay) {
		this.playerAutoHideControlsDelay = playerAutoHideControlsDelay;
	}

	public void setPlayerAutoHideControlsDisabled(int playerAutoHideControlsDisabled) {
		this.playerAutoHideControlsDisabled = playerAutoHideControlsDisabled;
	}

	public void setPlayerColorBackground(ColorArray playerColorBackground) {
		this.playerColorBackground = playerColorBackground;
	}

	public void setPlayerColorButtonContinue(ColorButtonArray playerColorButtonContinue) {
		this.playerColorButtonContinue = playerColorButtonContinue;
	}

	public void setPlayerColorButtonMore(ColorButtonArray playerColorButtonMore) {
		this.playerColorButtonMore = playerColorButtonMore;
	}

	public void setPlayerColorLabelContinue(ColorArray playerColorLabelContinue) {
		this.playerColorLabelContinue = playerColorLabelContinue;
	}

	public void setPlayerColorLabelWatch(ColorArray playerColorLabelWatch) {
		this.playerColorLabelWatch = playerColorLabelWatch;
	}

	public void setPlayerEnableAutoTransition(int playerEnableAutoTransition) {
		this.playerEnableAutoTransition = playerEnableAutoTransition;
	}

	public void setPlayerHideCallToAction(int playerHideCallToAction) {
		this.playerHideCallToAction = playerHideCallToAction;
	}

	public void setPublicName(String mPublicName) {
		publicName = mPublicName;
	}

	public void setRewardAmount(String mRewardAmount) {
		rewardAmount = mRewardAmount;
	}
	
	public void setRewardName(String mRewardName) {
		rewardName = mRewardName;
	}
	
	/**
	 * Synchronized on this campaign, so concurrent callers of setStatus take turns.
	 */
	public synchronized void setStatus(Status mStatus) {
		status = mStatus;
	}
	
	public void setThumbnailLink(String mThumbnailLink) {
		thumbnail = mThumbnailLink;
	}

	public void setVideoId(String mVideoId) {
		videoId = mVideoId;
	}
	
	public void setVideoQuality(String mVideoQuality) {
		videoQuality = mVideoQuality;
	}

	public void setVideoURL(String mVideoURL) {
		videoUrl = mVideoURL;
	}
	
	public void setViewCode(String viewCode) {
		this.viewCode = viewCode;
	}
	
	public void setWebviewDisabled(int webviewDisabled) {
		this.webviewDisabled = webviewDisabled;
	}
	
	public void setWebviewTitle(String webviewTitle) {
		this.webviewTitle = webviewTitle;
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json = addStringToJSONObject(json, Key.advertCode.toString(), advertCode);
			json = addStringToJSONObject(json, Key.description1.toString(), description1);
			// Int fields such as guaranteedDuration and duration are always written, so 0 appears
			// when they were never set.
			json.put(Key.guaranteedDuration.toString(), guaranteedDuration);
			json = addStringToJSONObject(json, Key.thumbnail.toString(), thumbnail);
			json = addStringToJSONObject(json, Key.publicName.toString(), publicName);
			json = addStringToJSONObject(json, Key.leadText.toString(), leadText);
			json = addStringToJSONObject(json, Key.leadUrl.toString(), leadUrl);
			json = addStringToJSONObject(json, Key.placementCode.toString(), placementCode);
			json = addStringToJSONObject(json, Key.placementType.toString(), placementType);
			json = addStringToJSONObject(json, Key.rewardName.toString(), rewardName);
			json.put(Key.duration.toString(), duration);
			json.put(Key.rewardAmount.toString(), rewardAmount);
			json = addStringToJSONObject(json, Key.videoUrl.toString(), videoUrl);
			json = addStringToJSONObject(json, Key.videoQuality.toString(), videoQuality);
			json = addStringToJSONObject(json, Key.videoId.toString(), videoId);
			json = addStringToJSONObject(json, Key.campaignCode.toString(), campaignCode);
			json = addStringToJSONObject(json, Key.banner.toString(), banner);
			
			// Each map entry is copied into a nested object under the socialLinks key, keeping the
			// map's own keys.
			if (socialLinks != null) {
				JSONObject socialLinksJson = new JSONObject();
				for (Map.Entry<String, String> entry : socialLinks.entrySet()) {
				    String key = entry.getKey();
				    String data = entry.getValue();
				    socialLinksJson.put(key, data);
				}
				json.put(Key.socialLinks.toString(), socialLinksJson);
			}
			
			if (trackingEvents != null) {
				JSONArray trackingTotal = new JSONArray();
				for (TrackersModel trackers: trackingEvents) {
					// Each TrackersModel is turned into text and parsed back, so its toString has
					// to produce a JSON object. Otherwise a JSONException jumps to the catch
					// before the trackers key is added.
					JSONObject trackingJson = new JSONObject(trackers.toString());
					trackingTotal.put(trackingJson);
				}
				json.put(Key.trackers.toString(), trackingTotal);
			}
		}
		catch (JSONException|NullPointerException e) {
			// Errors are only printed; the caller still gets whatever JSON was built before the
			// failure.
			e.printStackTrace();
		}
		return json.toString();
	}
}
