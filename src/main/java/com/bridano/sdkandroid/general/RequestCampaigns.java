package com.bridano.sdkandroid.general;

/**
 * This class describe the response of a campaigns request
 */
class RequestCampaigns {

    /**
     * No setters, so each field keeps its default, 0 or null, unless filled from outside this
     * class's methods.
     */
    private int code;
    private Data data;
    private String error;
    private int ttl;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public int getTtl() {
        return ttl;
    }

}
