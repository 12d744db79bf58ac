/*
 * Robolectric tests that drive the SDK through the calls a game makes, BridaNo and the
 * BridaNoCocos2DX facade, then check what the base class records: requests seen by the server,
 * files in internal storage, game callbacks and logs. Network work runs off the main thread, so
 * most checks poll through waitFor, while timed behaviour is advanced by idling the main looper
 * for a set span.
 */
package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * One test a job, called as a game calls the SDK, against the ad-server stand-in.
 */
public class JobsTest extends StandInTestBase {

    /**
     * Waiting for the banner file gives the downloads time to land before checking the init body
     * and host, the single campaign fetch, the settings status, the 480p movie, the update
     * callback and an unknown placement.
     */
    @Test
    public void initOnlineDownloadsTheCampaignsAndTellsTheGame() throws Exception {
        BridaNoManager manager = initAndWaitFor("GAME1", "P1", "P2");
        File banner = new File(activity.getDir("banners", 0), "ADV1-VID1.png");
        waitFor(banner::exists);

        assertTrue(requests("/v1/init/GAME1").get(0).body.contains("\"gameId\":\"GAME1\""));
        assertTrue(requests("/v1/init/GAME1").get(0).url.startsWith("https://adserver.bridano.com/"));
        assertEquals(1, requests("/v1/delivery/GAME1/get_campaigns").size());
        assertTrue(manager.getSetting().getStatus());
        assertTrue(new File(activity.getFilesDir(), "ADV1-VID1-480p.mp4").exists());
        assertTrue(callbacks.contains("update"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P9"));
    }

    /**
     * The special game id switches to offline mode, which completes within init here: right after
     * it the bundled movie and thumbnail are on disk, only P1 has a video, playing it starts
     * MovieActivity with campaign CAMPOFF, and appear is the only callback. An empty request list
     * shows nothing touched the network.
     */
    @Test
    public void offlineModeReadsTheBundledDictionaryAndPlaysItsVideo() throws Exception {
        BridaNo.getInstance().init(activity, "*-VCOfflineMode-*", callback);

        assertTrue(new File(activity.getFilesDir(), "OFF1-VOFF-l.mp4").length() > 0);
        assertTrue(new File(activity.getDir("thumbnails", 0), "OFF1-VOFF.png").exists());
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P2"));
        BridaNo.getInstance().playAdForPlacement(activity, "P1", -1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("CAMPOFF", ((Campaign) started.getSerializableExtra("campaign")).getCampaignCode());
        assertEquals("[appear]", callbacks.toString());
        assertTrue(server.requests().isEmpty());
    }

    /**
     * User infos set after init still reach the campaign request, so that request is built after
     * this call; the birth year goes out as the string "1990", not as a number.
     */
    @Test
    public void userInfosAreSentWithTheCampaignRequest() throws Exception {
        BridaNo.getInstance().init(activity, "GAME1", callback);
        Map<BridaNo.VCUserInfos, String> infos = new EnumMap<>(BridaNo.VCUserInfos.class);
        infos.put(BridaNo.VCUserInfos.VC_USER_GENDER, BridaNo.VCUserGender.VC_USER_GENDER_FEMALE.toString());
        infos.put(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR, "1990");
        infos.put(BridaNo.VCUserInfos.VC_USER_APP_ID, "player-7");
        BridaNo.getInstance().setUserInfos(infos);

        waitFor(() -> !requests("get_campaigns").isEmpty());
        String body = requests("get_campaigns").get(0).body;
        assertTrue(body, body.contains("\"gender\":\"FEMALE\"") && body.contains("\"birthYear\":\"1990\"") && body.contains("\"userAppId\":\"player-7\""));
    }

    /**
     * The callback and the verbose flag are set on the facade before init; the success log under
     * the manager's tag shows the verbose setting held.
     */
    @Test
    public void cocos2dxFacadeUsesTheCallbackAndVerboseTagSetBeforeInit() throws Exception {
        BridaNoCocos2DX.setBridaNoCallBack(callback);
        BridaNoCocos2DX.setVerboseTag(true);
        BridaNoCocos2DX.init(activity, "GAME1");

        waitFor(() -> BridaNoCocos2DX.videoIsAvailableForPlacement("P2"));
        assertTrue(callbacks.contains("update"));
        assertTrue(ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).stream().anyMatch(log -> log.msg.contains("[SUCCESS] Good initialisation")));
        BridaNoCocos2DX.playAdForPlacement(activity, "P2", -1);
        assertEquals(MovieActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopCancelsTheQueuedRequests() throws Exception {
        BridaNo.getInstance().init(activity, "GAME1", callback);
        BridaNo.getInstance().stop();

        // About a second of idling and sleeping, 100 rounds of 10 ms, gives any request that
        // survived stop time to reach the server.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(requests("get_campaigns").isEmpty());
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
    }

    @Test
    public void majThreadRefetchesCampaignsAndResendsInitOnTheServerTtls() throws Exception {
        initAndWaitFor("GAME1", "P1");
        // A play with no video for the placement leaves the refresh running
        BridaNo.getInstance().playAdForPlacement(activity, "P9", -1);

        // 45 s of looper time is enough for a second campaign fetch but not for a second init; 75
        // s more, 120 s in total, brings the init resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        waitFor(() -> requests("get_campaigns").size() == 2);
        assertEquals(1, requests("/v1/init/").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        waitFor(() -> requests("/v1/init/").size() == 2);
    }

    @Test
    public void analyticsHitsCarryTheirPropertyTypeAndEvent() throws Exception {
        initAndWaitFor("GAME1", "P1");
        BridaNo.getInstance().playAdForPlacement(activity, "P9", -1);

        // The hit with ea=1501 and category Error follows the play for unknown placement P9, while
        // the first hit carries the launch event with its protocol, property, app and custom
        // dimension fields.
        waitFor(() -> requests("/collect").stream().anyMatch(hit -> hit.body.contains("ea=1501")));
        String firstLaunch = requests("/collect").get(0).body;
        assertTrue(firstLaunch, firstLaunch.contains("v=1") && firstLaunch.contains("tid=UA-34300362-4") && firstLaunch.contains("t=event")
                && firstLaunch.contains("ec=Info") && firstLaunch.contains("ea=9500") && firstLaunch.contains("an=BridaNo+SDK")
                && firstLaunch.contains("av=1.0.0") && firstLaunch.contains("cd1=GAME1"));
        assertTrue(requests("/collect").stream().anyMatch(hit -> hit.body.contains("ea=1501") && hit.body.contains("ec=Error")));
    }

    @Test
    public void downloadsKeepTheServersMoviesAndReplaceALowerQualityOrACorruptOne() throws Exception {
        // Three files are planted first: a movie the server no longer lists, a 240p copy of a
        // listed movie, and a 480p file with wrong bytes. Init must download the 480p movie,
        // rewrite the corrupt one until its MD5 matches, and delete the other two.
        File stale = new File(activity.getFilesDir(), "OLD1-VOLD-480p.mp4");
        File lowQuality = new File(activity.getFilesDir(), "ADV1-VID1-240p.mp4");
        File corrupt = new File(activity.getFilesDir(), "ADV2-VID2-480p.mp4");
        assertTrue(stale.createNewFile() && lowQuality.createNewFile());
        Files.write(corrupt.toPath(), "corrupt".getBytes());

        BridaNo.getInstance().init(activity, "GAME1", callback);
        String movie = new File(activity.getFilesDir(), "ADV1-VID1-480p.mp4").getPath();
        waitFor(() -> "db4f3a4c948e0dfcb4ec0b2737c9f151".equals(ManageFile.fileToMD5(movie)));
        waitFor(() -> "938b08a280e38b24d27981eb2919984a".equals(ManageFile.fileToMD5(corrupt.getPath())));
        assertFalse(stale.exists());
        assertFalse(lowQuality.exists());
    }

    @Test
    public void aChecksumMismatchRemovesTheVideoAndLeavesThePlacementEmpty() throws Exception {
        BridaNo.getInstance().init(activity, "GAME_BADSUM", callback);

        // The server's checksum does not match the download, so the SDK sends the ea=3502 hit,
        // deletes the file and leaves P1 without a video.
        waitFor(() -> requests("/collect").stream().anyMatch(hit -> hit.body.contains("ea=3502")));
        File movie = new File(activity.getFilesDir(), "ADV3-VID3-480p.mp4");
        waitFor(() -> !movie.exists());
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
        // A movie that cannot be read fails the check too
        assertEquals(Campaign.Status.ECHECKSUM, ManageFile.saveMovieOnInternalStorage(activity, ScreensTest.campaign("\"checksum\":\"00\"")));
    }

    @Test
    public void anOutOfDateSdkIsReportedAfterTheServersDelay() throws Exception {
        // stubs/init.json answers the latest version 1.1.0 and a warning delay of 2 seconds, not the SDK's default of 5
        initAndWaitFor("GAME1", "P1");
        Callable<Boolean> warned = () -> ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).stream().anyMatch(log ->
                log.type == android.util.Log.ERROR && log.msg.contains("1.0.0") && log.msg.contains("1.1.0"));

        // 1900 ms stays under the 2 s delay, so there is no warning yet; 100 ms more reaches it
        // and the ERROR log naming both versions appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(warned.call());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(warned.call());
    }
}
