/*
 * A minimal host activity as a game would write it. `onCreate` builds one button, inits the SDK
 * for GAME1 with the activity as its callback, and logs that. A click plays P1 only when the SDK
 * reports it available. Each callback appends a line to `printed`, and a validation with status
 * "OK" adds the reward to `coins`, so the runner can check the whole exchange afterwards.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridano.sdkandroid.general.BridaNo;
import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A host Activity written as a game writes it: init the SDK, check the placement, play the ad on a
 * button and add the reward to the coins once the server validates the view.
 */
public class ExampleGameActivity extends Activity implements BridaNoCallBack {

    public static final String PLACEMENT = "P1";

    public Button watchButton;
    /**
     * Starts at zero and grows only by validated rewards.
     */
    public int coins = 0;
    /** Every line the game printed, oldest first. */
    public final List<String> printed = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        watchButton = new Button(this);
        watchButton.setText("Watch an ad");
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only when P1 is reported available.
                if (BridaNo.getInstance().videoIsAvailableForPlacement(PLACEMENT))
                    BridaNo.getInstance().playAdForPlacement(ExampleGameActivity.this, PLACEMENT, -1);
            }
        });
        layout.addView(watchButton);
        setContentView(layout);
        // Runs after the layout is set and passes the activity itself as both host and callback.
        BridaNo.getInstance().init(this, "GAME1", this);
        print("init sent for GAME1");
    }

    @Override
    public void bridaNoCampaignsUpdate() {
        print("bridaNoCampaignsUpdate: " + PLACEMENT + " available = " + BridaNo.getInstance().videoIsAvailableForPlacement(PLACEMENT));
    }

    @Override
    public void bridaNoViewWillAppear() {
        print("bridaNoViewWillAppear");
    }

    @Override
    public void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> data) {
        print("bridaNoViewDidDisappearWithViewInformation: " + data.get(BridaNo.VCData.VC_DATA_STATUS_CODE) + ", reward " + data.get(BridaNo.VCData.VC_DATA_REWARD));
    }

    @Override
    public void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> data) {
        // Rewards are added only for status "OK"; a reward value that is not an integer makes
        // `Integer.parseInt` throw.
        if ("OK".equals(data.get(BridaNo.VCData.VC_DATA_STATUS_CODE)))
            coins += Integer.parseInt(data.get(BridaNo.VCData.VC_DATA_REWARD));
        print("bridaNoDidValidateView: " + data.get(BridaNo.VCData.VC_DATA_STATUS_CODE) + ", reward " + data.get(BridaNo.VCData.VC_DATA_REWARD) + ", coins " + coins);
    }

    /**
     * Echoes to stdout and appends to `printed` for the runner.
     */
    private void print(String line) {
        System.out.println("[game] " + line);
        printed.add(line);
    }
}
