package com.bridano.sdkandroid.general;

/**
 * Receives the result of the init request
 */
interface AsyncResponseInit {
    void processFinish(RequestInit output);
}
