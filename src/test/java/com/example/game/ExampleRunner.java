/*
 * Runs the example game end to end against AdServerStub, standing in for the device's video
 * events. It sets up the same proxies as the test base but resets no singletons. The flow waits
 * for P1, clicks Watch, waits for a view code, and builds the player from the captured intent. It
 * then fires the prepared and completion listeners, presses Continue and then back to game, and
 * waits for the validation line. The asserts check the game's printed lines and coins; the finally
 * block stops the SDK and the server even when an assert fails.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.bridano.sdkandroid.general.StandInTestBase.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.bridano.sdkandroid.general.BridaNo;
import com.bridano.sdkandroid.general.MovieActivity;
import com.bridano.stubs.AdServerStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The README's example: runs ExampleGameActivity against the ad-server stand-in and plays one ad
 * for P1 to the end, doing the device's part (the video's prepared and completion events).
 * Run with: mvn -B test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void playsAnAdForP1AndGetsTheReward() throws Exception {
        // HTTP goes to the server port and HTTPS to the tunnel port, as in the test base.
        AdServerStub server = AdServerStub.start(new File("stubs"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // Init has run in `onCreate`, so this only waits for P1 to become playable.
            waitFor(() -> BridaNo.getInstance().videoIsAvailableForPlacement("P1"));

            game.watchButton.performClick();
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertNotNull("no MovieActivity started", intent);
            // The view code of the start request arrives while the video plays
            waitFor(() -> !server.viewCodes().isEmpty());
            idleFor(500);

            Activity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
            ShadowVideoView video = shadowOf((VideoView) movie.findViewById(id(movie, "vc__player_video_view")));
            // Robolectric plays no media, so the prepared and completion events are fired by hand
            // with a null player.
            video.getOnPreparedListener().onPrepared(null);
            video.getOnCompletionListener().onCompletion(null);
            idleFor(0);
            System.out.println("[runner] video completed, pressing Continue");
            movie.findViewById(id(movie, "vc__player_button_continue")).performClick();
            idleFor(0);
            System.out.println("[runner] landing shown, pressing back to game");
            movie.findViewById(id(movie, "vc__include_bottom_continue_button")).performClick();
            // Waits until the most recent printed line is the validation, which is the last
            // callback this flow produces.
            waitFor(() -> game.printed.get(game.printed.size() - 1).startsWith("bridaNoDidValidateView"));

            assertEquals("init sent for GAME1", game.printed.get(0));
            assertTrue(game.printed.contains("bridaNoCampaignsUpdate: P1 available = true"));
            assertTrue(game.printed.contains("bridaNoViewWillAppear"));
            assertTrue(game.printed.contains("bridaNoViewDidDisappearWithViewInformation: VC_STATUS_CODE_SUCCESS, reward 50"));
            // The 50-coin reward was added once, to a start of zero.
            assertTrue(game.printed.contains("bridaNoDidValidateView: OK, reward 50, coins 50"));
            assertEquals(50, game.coins);
        } finally {
            BridaNo.getInstance().stop();
            server.stop();
        }
    }

    private static int id(Activity activity, String name) {
        // Resolves a view id by its resource name in the activity's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Runs the main looper for the given time. */
    private static void idleFor(long millis) throws Exception {
        // Polls wall time through `waitFor`, which drains the main looper between checks, and then
        // drains it once more. With 0 ms the condition holds at once, so only the final drain
        // runs.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
