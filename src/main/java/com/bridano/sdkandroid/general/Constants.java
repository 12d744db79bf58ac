package com.bridano.sdkandroid.general;

class Constants {

    /**
     * Names of TelephonyManager's NETWORK_TYPE_* values, indexed by value.
     */
    public static final String[] NETWORK_TYPE = {
            "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
            "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
    };
}
