/*
 * Lazily created singleton that reads the values the statistics records carry from platform APIs:
 * the current book's id, the device's ANDROID_ID, model and OS release, a non-loopback IPv4
 * address, and the active network type. The context comes from MixPlayerApplication.getInstance(),
 * so the context-based getters work only after the application's onCreate has run.
 */
package com.nordavex.mixobserver.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.util.Util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * What the statistics records tell of the book and the device, read from the device's own APIs.
 */
public class AnalyticsDataInterface {

    private static AnalyticsDataInterface sInstance;

    /**
     * Synchronized, so simultaneous first calls still create a single instance.
     */
    public static synchronized AnalyticsDataInterface getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsDataInterface();
        }
        return sInstance;
    }

    /** The id of the book the reader shows. */
    public String getMagazineId() {
        return Util.getCurrentBook().book_id;
    }

    /** The device's Settings.Secure.ANDROID_ID. */
    public String getUserDeviceId() {
        // ANDROID_ID is read from the application's content resolver.
        return Settings.Secure.getString(MixPlayerApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** The device's model. */
    public String getPhoneEquipment() {
        return Build.MODEL;
    }

    /**
     * @return the first IPv4 address of the device's network interfaces that is not a loopback
     *         one, or null when there is none
     */
    public String getUserIp() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // IPv6 addresses are skipped; of the rest, the first found in the enumeration
                    // order is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing the interfaces is logged, and the method then returns null.
            Util.printExceptionInfo(e);
        }
        return null;
    }

    /** The Android version the device runs. */
    public String getPhoneSystem() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the type of the active network ("WIFI", "MOBILE", ...), or null when none is
     *         connected
     */
    public String getNetType() {
        ConnectivityManager manager = (ConnectivityManager) MixPlayerApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading the active network needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }
}
