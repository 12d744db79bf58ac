package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * One test a job, called as a game calls the SDK, against the ad-server stand-in.
 */
public class JobsTest extends StandInTestBase {

    @Test
    public void initOnlineDownloadsTheCampaignsAndTellsTheGame() throws Exception {
        BridaNoManager manager = initAndWaitFor("GAME1", "P1", "P2");
        File banner = new File(activity.getDir("banners", 0), "ADV1-VID1.png");
        waitFor(banner::exists);

        assertTrue(requests("/v1/init/GAME1").get(0).body.contains("\"gameId\":\"GAME1\""));
        assertEquals(1, requests("/v1/delivery/GAME1/get_campaigns").size());
        assertTrue(manager.getSetting().getStatus());
        assertTrue(new File(activity.getFilesDir(), "ADV1-VID1-480p.mp4").exists());
        assertTrue(callbacks.contains("update"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("P9"));
    }
}
