/*
 * Sets up each test: clears the SDK's static singletons, starts AdServerStub from the stubs dir,
 * and points the JVM's HTTP and HTTPS proxies at it. It also builds a host activity and records
 * every game callback into lists the tests read. `waitFor` is the polling loop every test uses,
 * and it runs the Robolectric main looper between checks. After each test the SDK is stopped if it
 * still holds an activity, and then the server is stopped.
 */
package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;
import com.bridano.stubs.AdServerStub;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the ad-server stand-in, routes the JVM's HTTP and HTTPS to it, gives each test fresh SDK
 * singletons and a host activity, and records the game callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected AdServerStub server;
    protected Activity activity;
    /**
     * Callback names in arrival order, "update" or "appear".
     */
    protected final List<String> callbacks = new ArrayList<>();
    /**
     * Data maps from each disappear and each validate callback, oldest first.
     */
    protected final List<SimpleArrayMap<BridaNo.VCData, String>> disappeared = new ArrayList<>();
    protected final List<SimpleArrayMap<BridaNo.VCData, String>> validated = new ArrayList<>();

    protected final BridaNoCallBack callback = new BridaNoCallBack() {
        @Override
        public void bridaNoCampaignsUpdate() {
            callbacks.add("update");
        }

        @Override
        public void bridaNoViewWillAppear() {
            callbacks.add("appear");
        }

        @Override
        public void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> data) {
            disappeared.add(data);
        }

        @Override
        public void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> data) {
            validated.add(data);
        }
    };

    @Before
    public void startStandIn() throws Exception {
        // Nulls each singleton's static field so the next getInstance builds a fresh object.
        // `BridaNoCocos2DX` holds its instance in `mBridaNoManager` rather than `INSTANCE`.
        for (Class<?> singleton : new Class<?>[]{BridaNo.class, Parameters.class, SDKUser.class, NetworkQueue.class, MajThread.class, BridaNoCocos2DX.class}) {
            Field instance = singleton.getDeclaredField(singleton == BridaNoCocos2DX.class ? "mBridaNoManager" : "INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Port 0 lets the server take any free port, and "stubs" resolves against the working
        // directory.
        server = AdServerStub.start(new File("stubs"), 0);
        // Plain HTTP goes through the server's own port, while HTTPS goes to the tunnel port,
        // which answers CONNECT.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopStandIn() {
        BridaNoManager manager = BridaNoManager.getInstance();
        // Stops the manager only when it still holds an activity.
        if (manager != null && manager.getActivity() != null)
            manager.stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns without
        // idling. Otherwise each round asserts the deadline, drains the main looper, and sleeps 10
        // ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The recorded requests whose URL contains the text. */
    protected List<AdServerStub.Recorded> requests(String urlPart) {
        // Works on a snapshot copy from the server and matches by substring anywhere in the URL.
        List<AdServerStub.Recorded> found = new ArrayList<>();
        for (AdServerStub.Recorded request : server.requests()) {
            if (request.url.contains(urlPart))
                found.add(request);
        }
        return found;
    }

    /** Inits the game with the callback and waits until its campaigns are ready to play. */
    protected BridaNoManager initAndWaitFor(final String gameId, final String... placements) throws Exception {
        BridaNo.getInstance().init(activity, gameId, callback);
        // With no placements given, the condition holds at once and this returns right after init.
        waitFor(() -> {
            for (String placement : placements) {
                if (!BridaNo.getInstance().videoIsAvailableForPlacement(placement))
                    return false;
            }
            return true;
        });
        return BridaNoManager.getInstance();
    }
}
