/*
 * Wraps the WifiManager of the application context for an on/off check and for scans that report
 * through a listener. startScan registers one receiver on the application context and keeps it in
 * scanReceiver, and stopScan unregisters it. Because startScan first calls stopScan, at most one
 * receiver per instance is registered. A scan must be stopped through the same instance that
 * started it, since only that instance holds the receiver.
 */
package org.solmera.plugin.systemlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {
    /**
     * Null if the system has no Wi-Fi service; isWifiEnabled then reports false.
     */
    private final WifiManager wifiManager;
    /**
     * The receiver of the current scan, or null when none is registered.
     */
    private BroadcastReceiver scanReceiver;

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Every scan result list the system announces goes to the listener until stopScan; a scan
     * that cannot be started is reported as error -1.
     */
    public void startScan(Context context, final WifiScanListener listener) {
        // Removes a receiver left over from an earlier scan so results are not reported twice.
        stopScan(context);
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for every results broadcast, including scans started elsewhere, and passes
                // the latest list with error 0.
                listener.onReceive(0, wifiManager.getScanResults());
            }
        };
        // Registered before the scan starts so the results broadcast is not missed.
        context.getApplicationContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // If the system refuses the scan, the receiver is removed at once and the listener gets -1
        // with no list.
        if (!wifiManager.startScan()) {
            stopScan(context);
            listener.onReceive(-1, null);
        }
    }

    public void stopScan(Context context) {
        if (scanReceiver != null) {
            // Cleared so a second stopScan does nothing instead of unregistering twice.
            context.getApplicationContext().unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    public interface WifiScanListener {
        void onReceive(int error, List<ScanResult> wifiList);
    }
}
