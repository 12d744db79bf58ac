package com.bridano.sdkandroid.general;

/**
 * Receives the result of the complete view request
 */
interface AsyncResponseComplete {
    void videoComplete();
}
