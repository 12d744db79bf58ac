package com.bridano.sdkandroid.general;

/**
 * Receives the result of the start view request
 */
interface AsyncResponseStart {
    void processFinish(Campaign campaign);
}
