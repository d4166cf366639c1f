/*
 * Tests set Robolectric's connectivity and Wi-Fi state, call the "networkMonitor" module, and
 * parse its last answer as a JSON string holding "code" and "data". getNetStatus answers during
 * the call. getWifiList answers only after a scan-results broadcast has been handled on the main
 * looper, and it must stop answering once the page's activity is destroyed.
 */
package org.solmera.plugin.systemlib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.aldemex.testing.Answers;
import com.aldemex.testing.Pages;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Installs an active network of the given type and subtype, or none when connected is false.
     * It then checks that code is 0 and returns data.status. Each call opens a new page with its
     * own Answers, so one case's answer cannot be read by the next.
     */
    private String status(int type, int subtype, boolean connected) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED) : null);
        Answers answers = new Answers();
        Pages.open().callModuleMethod("networkMonitor", "getNetStatus", answers);
        JSONObject answer = new JSONObject((String) answers.last());
        assertEquals(0, answer.getInt("code"));
        return answer.getJSONObject("data").getString("status");
    }

    @Test
    public void getNetStatusNamesTheConnection() throws Exception {
        assertEquals("WIFI", status(ConnectivityManager.TYPE_WIFI, 0, true));
        // For a mobile network the subtype picks the label: LTE gives 4G, HSPA gives 3G and EDGE
        // gives 2G.
        assertEquals("4G", status(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals("3G", status(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
        assertEquals("2G", status(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("DISCONNECT", status(ConnectivityManager.TYPE_WIFI, 0, false));
    }

    @Test
    public void getWifiListAnswersEachScanWithNamesOnce() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Two results share the SSID "home" with different BSSIDs. The expected list names "home"
        // once, ahead of "cafe", so results are merged by name in first-seen order.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "b1", "", 1, 1),
                ShadowScanResult.newInstance("home", "b2", "", 1, 1), ShadowScanResult.newInstance("cafe", "b3", "", 1, 1)));
        WXSDKInstance page = Pages.open();
        Answers answers = new Answers();
        page.callModuleMethod("networkMonitor", "getWifiList", answers);
        // The list is answered only after this broadcast and the looper idle below; reading the
        // answer before them would find nothing.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject answer = new JSONObject((String) answers.last());
        assertEquals(0, answer.getInt("code"));
        assertEquals("[{\"name\":\"home\"},{\"name\":\"cafe\"}]", answer.getJSONObject("data").getJSONArray("wifiList").toString());

        // After onActivityDestroy the module must no longer react to scans, so a second broadcast
        // must leave the number of answers unchanged.
        int count = answers.values.size();
        page.onActivityDestroy();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(count, answers.values.size());
    }

    @Test
    public void getWifiListWithWifiOffAnswers1000() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Answers answers = new Answers();
        Pages.open().callModuleMethod("networkMonitor", "getWifiList", answers);
        // With Wi-Fi off the module answers code 1000 during the call, without waiting for a scan.
        assertEquals(1000, new JSONObject((String) answers.last()).getInt("code"));
    }
}
