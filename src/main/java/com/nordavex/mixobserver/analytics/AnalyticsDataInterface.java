package com.nordavex.mixobserver.analytics;

public class AnalyticsDataInterface {

    private static AnalyticsDataInterface sInstance;

    public static synchronized AnalyticsDataInterface getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsDataInterface();
        }
        return sInstance;
    }

    public String getMagazineId() {
        return null;
    }

    public String getUserDeviceId() {
        return null;
    }

    public String getPhoneEquipment() {
        return null;
    }

    public String getUserIp() {
        return null;
    }

    public String getPhoneSystem() {
        return null;
    }

    public String getNetType() {
        return null;
    }
}
