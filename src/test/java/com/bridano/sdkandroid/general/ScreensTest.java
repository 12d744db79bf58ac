/*
 * Drives the player, landing and web view screens as a game and a user would, and checks the
 * callbacks, trackers and intents each step produces. Every test starts from `ready`, which inits
 * GAME1 and waits until P1 is playable. `play` then launches P1 and builds the player from the
 * intent the game activity started, and `landing` seeks to 5000 ms and presses Continue. Screens
 * are built by Robolectric from captured intents, and views are looked up by resource name.
 * Positions and ticks advance through the main looper's clock.
 */
package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The player, landing and web view screens (jobs 3 to 7), driven as a game and a user drive them.
 */
public class ScreensTest extends StandInTestBase {

    /**
     * The link the tests expect the P1 campaign served for GAME1 to open from its landing, and the
     * link they pass in directly when building the web view.
     */
    private static final String LEAD = "http://www.example.com/lead";
    /**
     * A non-web scheme, used to check that such links go out to the system as ACTION_VIEW intents.
     */
    private static final String MARKET = "market://details?id=x";

    @Test
    public void playOpensThePlayerOnTheDownloadedMovie() throws Exception {
        MovieActivity movie = play();

        // The first start request must name the placement, the game must have seen "appear", and
        // the player must be started on the movie stored in the app's files dir. A thumbnail named
        // after the advert and video codes is expected to appear later in the thumbnails dir.
        assertTrue(requests("/v1/view/start").get(0).body.contains("\"placementCode\":\"P1\""));
        assertTrue(callbacks.contains("appear"));
        assertEquals(new File(activity.getFilesDir(), "ADV1-VID1-480p.mp4").getAbsolutePath(),
                shadowOf(video(movie)).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video(movie)).getCurrentVideoState());
        waitFor(() -> new File(activity.getDir("thumbnails", 0), "ADV1-VID1.png").exists());
    }

    @Test
    public void continueIsEnabledOnceTheGuaranteedDurationIsReached() throws Exception {
        MovieActivity movie = play();
        // 4900 ms is just short of the guaranteed duration and 5000 ms reaches it, so Continue
        // flips from disabled to enabled between the two seeks.
        seek(movie, 4900);
        assertFalse(view(movie, "vc__player_button_continue").isEnabled());

        seek(movie, 5000);
        assertTrue(view(movie, "vc__player_button_continue").isEnabled());
        waitFor(() -> !requests("/AdVideoGuaranteedValidate").isEmpty());
        // The guaranteed-validate tracker URL must end with a numeric ts followed by the game,
        // placement and campaign codes, in exactly that order.
        assertTrue(requests("/AdVideoGuaranteedValidate").get(0).url
                .matches(".*\\?ts=\\d+&game=GAME1&placement=P1&campaign=CAMP1$"));
    }

    @Test
    public void quartileAndProgressTrackersAreSentOnceEachWhileTheMoviePlays() throws Exception {
        MovieActivity movie = play();
        String[] events = {"Progress10", "FirstQuartile", "GuaranteedMidpoint", "Midpoint", "ThirdQuartile", "GuaranteedComplete", "GuaranteedProgress05"};
        // Each seek idles 300 ms of looper time, so the player's ticks see every one of these
        // positions in turn.
        for (int position : new int[]{300, 600, 1500, 2500, 3000, 4500, 5000, 5500}) {
            seek(movie, position);
        }
        waitFor(() -> Arrays.stream(events).allMatch(event -> !requests("/AdVideo" + event + "?").isEmpty()));
        // Gives late duplicate trackers time to arrive before each event is checked to have been
        // sent exactly once.
        Thread.sleep(300);
        for (String event : events)
            assertEquals(event, 1, requests("/AdVideo" + event + "?").size());
    }

    @Test
    public void backToGameAfterTheLandingValidatesTheView() throws Exception {
        MovieActivity movie = landing();
        // The landing header shows the 50-coin reward.
        assertEquals("You just won 50 coins", ((TextView) view(movie, "vc__player_txtview_header_txt")).getText().toString());

        // The landing's continue button ends the view.
        view(movie, "vc__include_bottom_continue_button").performClick();
        // The game must first get a SUCCESS disappear with reward 50. After that it must get one
        // validation and a second get_campaigns request. The complete request must carry the view
        // code that the server's first start call handed out.
        assertEquals("VC_STATUS_CODE_SUCCESS", disappeared.get(0).get(BridaNo.VCData.VC_DATA_STATUS_CODE));
        assertEquals("50", disappeared.get(0).get(BridaNo.VCData.VC_DATA_REWARD));
        waitFor(() -> validated.size() == 1 && requests("get_campaigns").size() == 2);
        assertTrue(requests("/v1/view/complete").get(0).body.contains("\"viewCode\":\"" + server.viewCodes().get(0) + "\""));
        assertEquals("OK", validated.get(0).get(BridaNo.VCData.VC_DATA_STATUS_CODE));
        assertEquals("50", validated.get(0).get(BridaNo.VCData.VC_DATA_REWARD));
        assertTrue(movie.isFinishing());
    }

    @Test
    public void backBeforeTheGuaranteedDurationCancelsTheView() throws Exception {
        MovieActivity movie = play();
        // At 1000 ms the guaranteed duration has not been reached, so back is expected to cancel
        // the view.
        seek(movie, 1000);
        movie.onBackPressed();

        assertEquals("VC_STATUS_CODE_CANCEL", disappeared.get(0).get(BridaNo.VCData.VC_DATA_STATUS_CODE));
        waitFor(() -> !requests("/AdUserCancel").isEmpty());
        // Waits and drains the looper so any late complete request or validation would be visible
        // before the test asserts that there are none.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests("/v1/view/complete").isEmpty());
        assertTrue(validated.isEmpty());
    }

    @Test
    public void screenOffPausesTheMovie() throws Exception {
        MovieActivity movie = play();
        // The screen-off broadcast is delivered through the main looper, so the looper is idled
        // before the video state is read.
        movie.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowVideoView.PAUSE, shadowOf(video(movie)).getCurrentVideoState());
    }

    @Test
    public void replayPlaysTheSameMovieFullScreen() throws Exception {
        MovieActivity movie = landing();
        view(movie, "vc__fragment_landing_action_btn_reload").performClick();

        // Replay must start the full-screen player on the same file, and building that activity
        // from the captured intent shows it starts playing.
        Intent replay = shadowOf(movie).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), replay.getComponent().getClassName());
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, replay).setup().get();
        VideoView video = (VideoView) view(player, "vc__fullscreen_player_video_view");
        assertEquals(shadowOf(video(movie)).getVideoPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void detailOpensTheLeadInTheWebView() throws Exception {
        WebViewActivity web = webView(landing());
        WebView page = (WebView) view(web, "vc__webview_web_view");
        View loading = view(web, "vc__webview_loading_txt");
        assertEquals(LEAD, shadowOf(page).getLastLoadedUrl());
        // The loading text stays visible until the client reports the page finished, then becomes
        // GONE.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Loading", ((TextView) loading).getText().toString());

        shadowOf(page).getWebViewClient().onPageFinished(page, LEAD);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void webViewMenuSharesAndOpensTheBrowser() throws Exception {
        WebViewActivity web = webView(landing());
        Menu menu = menu(web, "Share", "Open in browser");

        // Share must wrap an ACTION_SEND carrying the lead link in a chooser, and "Open in
        // browser" must view the lead.
        web.onOptionsItemSelected(menu.getItem(0));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Have a look at this " + LEAD, send.getStringExtra(Intent.EXTRA_TEXT));

        web.onOptionsItemSelected(menu.getItem(1));
        assertView(LEAD, shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void webViewMenuLeavesOutDisabledActionsAndListsCustomLinks() throws Exception {
        // `ready` is only needed here to have the SDK initialised; the web view is built straight
        // from extras. `presentShareOption` 0 drops Share, and the custom activity "Shop" is
        // listed after "Open in browser".
        ready();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(activity, WebViewActivity.class)
                .putExtra("urlWebview", LEAD).putExtra("settingsApp", new SettingsApp()).putExtra("campaign", campaign(
                "\"presentShareOption\":0,\"customActivities\":[{\"title\":\"Shop\",\"url\":\"http://www.example.com/shop\"}]"))).setup().get();
        Menu menu = menu(web, "Open in browser", "Shop");

        web.onOptionsItemSelected(menu.getItem(1));
        assertView("http://www.example.com/shop", shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void webViewSendsUnsupportedSchemesToTheSystem() throws Exception {
        WebViewActivity web = webView(landing());
        WebView page = (WebView) view(web, "vc__webview_web_view");
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A web link stays in the web view (false), while the market link is taken over (true) and
        // passed on as a view intent.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(page, MARKET));
        assertView(MARKET, shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void landingSendsAnUnsupportedLeadSchemeToTheSystem() throws Exception {
        ready();
        // Registers an activity for the market intent so the package manager can resolve it for
        // the landing.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, info);
        MovieActivity movie = toLanding(Robolectric.buildActivity(MovieActivity.class, new Intent(activity, MovieActivity.class)
                .putExtra("settings", new SettingsApp()).putExtra("campaign", campaign("\"leadText\":\"Get it\",\"leadUrl\":\"" + MARKET + "\""))).setup().get());

        view(movie, "vc__include_bottom_detail_button").performClick();
        assertView(MARKET, shadowOf(movie).getNextStartedActivity());
    }

    @Test
    public void landingShowsShareWhenEnabledAndOpensNothingWithoutALeadUrl() throws Exception {
        ready();
        // Share, thumbnail and description are enabled but the campaign has no leadUrl. Clicking
        // the image, the information button and the overlay must start no activity.
        MovieActivity movie = toLanding(Robolectric.buildActivity(MovieActivity.class, new Intent(activity, MovieActivity.class)
                .putExtra("settings", new SettingsApp()).putExtra("campaign", campaign("\"landingEnableShareButton\":1,"
                        + "\"landingEnableThumbnailButton\":1,\"landingEnableDescriptionButton\":1,\"description1\":\"About\""))).setup().get());
        assertEquals(View.VISIBLE, view(movie, "vc__fragment_landing_action_btn_share").getVisibility());

        view(movie, "vc__landing_image_view").performClick();
        view(movie, "vc__fragment_landing_action_btn_informations").performClick();
        view(movie, "vc__overlay_landing_layout").performClick();
        assertNull(shadowOf(movie).getNextStartedActivity());
    }

    /** Inits GAME1 and waits until both movies are stored and the manager would play P1, which it returns. */
    Campaign ready() throws Exception {
        // Reflects into the manager's private `getVideoAvailableForPlacement`, polls it until it
        // returns a campaign for P1, then returns a fresh call's result.
        final BridaNoManager manager = initAndWaitFor("GAME1", "P1", "P2");
        final Method playable = BridaNoManager.class.getDeclaredMethod("getVideoAvailableForPlacement", String.class);
        playable.setAccessible(true);
        waitFor(() -> playable.invoke(manager, "P1") != null);
        return (Campaign) playable.invoke(manager, "P1");
    }

    /** Plays P1 as a game does and builds the player screen once the start request has answered. */
    MovieActivity play() throws Exception {
        final Campaign campaign = ready();
        // The third argument is passed as the tests' example game passes it.
        BridaNo.getInstance().playAdForPlacement(activity, "P1", -1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The start request's answer sets the campaign's view code, and the player is built only
        // after that.
        waitFor(() -> campaign.getViewCode() != null);
        return Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
    }

    /** Plays P1 up to the guaranteed duration and presses Continue. */
    MovieActivity landing() throws Exception {
        return toLanding(play());
    }

    MovieActivity toLanding(MovieActivity movie) {
        // Seeks to the 5000 ms that enables Continue, presses it, and idles so the landing is
        // shown before returning.
        seek(movie, 5000);
        view(movie, "vc__player_button_continue").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return movie;
    }

    /** Moves the movie to the position and lets the player's ticks run. */
    void seek(MovieActivity movie, int position) {
        // The VideoView shadow records the new position, and advancing the looper clock by 300 ms
        // lets the player's scheduled ticks read it.
        video(movie).seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    VideoView video(MovieActivity movie) {
        return (VideoView) view(movie, "vc__player_video_view");
    }

    static View view(Activity activity, String id) {
        // Looks up a view id by its resource name in the activity's own package.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Presses the landing's banner, which opens the lead link, and builds the web view screen. */
    WebViewActivity webView(MovieActivity movie) {
        // The landing's detail image opens the lead link, and the intent it starts is used to
        // build the web view.
        view(movie, "vc__include_bottom_detail_image_button").performClick();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(movie).getNextStartedActivity()).setup().get();
    }

    /** The web view's options menu, checked to hold exactly the titles. */
    static Menu menu(WebViewActivity web, String... titles) {
        // Fails unless `onCreateOptionsMenu` returns true and the menu holds exactly the given
        // titles in that order.
        Menu menu = new RoboMenu(web);
        assertTrue(web.onCreateOptionsMenu(menu));
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        return menu;
    }

    /** A P1-like ITEM campaign with the extra JSON members. */
    static Campaign campaign(String members) {
        // `members` must be one or more JSON members with no leading comma, since the template
        // already ends with one.
        return new Gson().fromJson("{\"advertCode\":\"ADVX\",\"videoId\":\"VIDX\",\"campaignCode\":\"CX\",\"placementCode\":\"PX\","
                + "\"placementType\":\"ITEM\",\"rewardName\":\"coins\",\"rewardAmount\":\"5\"," + members + "}", Campaign.class);
    }

    static void assertView(String url, Intent intent) {
        // Checks that the intent is a plain view of exactly the given URL string.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
