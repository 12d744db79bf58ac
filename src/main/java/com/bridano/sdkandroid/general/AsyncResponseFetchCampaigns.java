package com.bridano.sdkandroid.general;

/**
 * Receives the result of the campaigns request
 */
interface AsyncResponseFetchCampaigns {
    void processFinish(RequestCampaigns output);
}
