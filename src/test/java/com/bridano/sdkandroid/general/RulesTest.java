/*
 * Checks the SDK's init and campaign rules and their error paths. Some tests do a full init
 * against the local AdServerStub, and others feed parsed answers straight into the manager's
 * `processFinish`. The cases covered are a refused or empty init answer, a null activity or
 * unknown game, campaigns repeated per placement or per movie, a missing network, a movie not yet
 * stored, and init without a callback. The results are read back through
 * `videoIsAvailableForPlacement` and the requests the server recorded.
 */
package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The rules and error paths that the init and campaign jobs rest on.
 */
public class RulesTest extends StandInTestBase {

    /**
     * The three `%s` take the advert, video and placement codes in that order, and `%1$s`/`%2$s`
     * reuse the first two in the media path. For example, ("ADV2", "VID2", "P1") yields
     * placementCode P1 and a videoUrl ending in /media/ADV2-VID2-480p.mp4.
     */
    private static final String CAMPAIGN = "{\"advertCode\":\"%s\",\"videoId\":\"%s\",\"campaignCode\":\"C\",\"placementCode\":\"%s\","
            + "\"videoUrl\":\"http://adserver.bridano.com/media/%1$s-%2$s-480p.mp4\",\"videoQuality\":\"480p\"}";

    /**
     * Runs only the request's parsing on the given body, with no network round trip, so the test
     * can inspect either `result` or `error` of the returned response.
     */
    private Response<?> parseInit(String json) {
        InitRequest<RequestInit> request = new InitRequest<>(new SettingsApp(), "http://adserver.bridano.com/v1/init/GAME1",
                RequestInit.class, null, null, null);
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void anInitAnswerWithoutCode200OrWithoutDataLeavesTheSdkInactive() throws Exception {
        initAndWaitFor("GAME1", "P1");
        BridaNoManager manager = BridaNoManager.getInstance();

        // A code 500 answer still parses into a `RequestInit`, and the test expects that object to
        // carry no settings.
        Response<?> refused = parseInit("{\"code\":500,\"error\":\"down\"}");
        assertNull(((RequestInit) refused.result).getSettingsApp());
        // A code 200 answer with no data member is expected to fail as a `ParseError` rather than
        // yield a result.
        assertTrue(parseInit("{\"code\":200}").error instanceof ParseError);
        // Waits until some /collect analytics hit whose body contains ea=2500 has been recorded.
        waitFor(() -> requests("/collect").stream().anyMatch(hit -> hit.body.contains("ea=2500")));
        // P1 was playable after `initAndWaitFor`, so this checks that handing the refused answer
        // to the manager turns it off.
        manager.processFinish((RequestInit) refused.result);
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
    }

    @Test
    public void aGameWithoutActivityOrThatTheServerDoesNotKnowEndsInactive() throws Exception {
        // With a null activity, init must leave the placement unavailable.
        BridaNo.getInstance().init(null, "GAME1", callback);
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));

        // Verbose logging is switched on so the "Bad init order" message reaches ShadowLog under
        // the manager's tag, where the wait below can read it.
        BridaNo.getInstance().setVerboseTag(true);
        BridaNo.getInstance().init(activity, "UNKNOWN", callback);

        waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).stream()
                .anyMatch(log -> log.msg.contains("Bad init order")));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
        // An unknown game gets an INACTIVE init answer from the server, and no get_campaigns
        // request may follow it.
        assertTrue(requests("get_campaigns").isEmpty());
    }

    @Test
    public void campaignsAreQueuedOncePerPlacementAndPerMovieAndIncompleteOnesDropped() throws Exception {
        BridaNoManager manager = initAndWaitFor("GAME1", "P1", "P2");
        // The entities are: ADV2/VID2 for P1, ADV1/VID1 for P1, the same ADV2/VID2 movie again for
        // P2, and a P3 entry lacking campaignCode and videoUrl. Only P1 is expected to end up
        // playable.
        String json = "{\"code\":200,\"data\":{\"entities\":[" + String.format(CAMPAIGN, "ADV2", "VID2", "P1") + ","
                + String.format(CAMPAIGN, "ADV1", "VID1", "P1") + "," + String.format(CAMPAIGN, "ADV2", "VID2", "P2") + ","
                + "{\"advertCode\":\"ADV1\",\"videoId\":\"VID1\",\"placementCode\":\"P3\"}]}}";

        manager.processFinish(new Gson().fromJson(json, RequestCampaigns.class));
        // Runs the work the manager posted to the main looper before availability is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P2"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P3"));
        waitFor(() -> requests("/collect").stream().anyMatch(hit -> hit.body.contains("ea=3500")));
        // `requests` counts every fetch of either file since the test began, including any made
        // during `initAndWaitFor`, so a total of 2 shows that no movie was fetched again for its
        // second placement.
        assertEquals(2, requests("/media/ADV2-VID2-480p.mp4").size() + requests("/media/ADV1-VID1-480p.mp4").size());
    }

    @Test
    public void withoutANetworkTheInitIsStillSentAndNothingIsAvailable() throws Exception {
        // Clears the active network, so the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BridaNo.getInstance().init(activity, "GAME1", callback);

        waitFor(() -> !requests("get_campaigns").isEmpty());
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
    }

    @Test
    public void aCampaignIsAvailableOnlyOnceItsMovieIsStored() throws Exception {
        BridaNoManager manager = initAndWaitFor("GAME1", "P1");
        // Appends a banner member by swapping the template's only closing brace for the extra
        // member plus a brace.
        String bannered = String.format(CAMPAIGN, "ADV3", "VID3", "P3").replace("}", ",\"banner\":\"http://adserver.bridano.com/media/ADV1-VID1-banner.png\"}");

        manager.processFinish(new Gson().fromJson("{\"code\":200,\"data\":{\"entities\":[" + bannered + "]}}", RequestCampaigns.class));
        // Right after the answer is handled P3 is not yet playable; the wait below then expects it
        // to become available.
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P3"));
        waitFor(() -> BridaNo.getInstance().videoIsAvailableForPlacement("P3"));
    }

    @Test
    public void aGameWithoutCallbackGetsThroughTheBannerSave() throws Exception {
        // Uses the init overload that takes no callback.
        BridaNo.getInstance().init(activity, "GAME1");

        File banner = new File(activity.getDir("banners", 0), "ADV1-VID1.png");
        waitFor(() -> banner.exists() && BridaNo.getInstance().videoIsAvailableForPlacement("P1"));
        // Drains the main looper once more, so any work posted after the banner save also runs
        // with no callback set.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
