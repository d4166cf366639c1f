/*
 * Reports the connection type and nearby Wi-Fi network names to Weex JS as module
 * "networkMonitor", sending each answer as the toString text of a JSResponseInfo. getContext picks
 * the context both methods use. getWifiList keeps its WifiUtils in a field so that
 * onActivityDestroy can stop that scan when the page's activity goes away.
 */
package org.solmera.plugin.systemlib;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solmera.plugin.systemlib.bean.ErrorCode;
import org.solmera.plugin.systemlib.bean.JSResponseInfo;
import org.solmera.plugin.systemlib.utils.NetworkUtils;
import org.solmera.plugin.systemlib.utils.WifiUtils;

@WeexModule(name = "networkMonitor")
public class NetworkMonitorModule extends WXModule  {
    /**
     * Optional override set through setContext; it stays null otherwise.
     */
    private Context mContext;
    /**
     * A context set through setContext takes precedence, so the module can work without a Weex
     * instance. If both are missing, this returns null.
     */
    public Context getContext() {
        Context context=null;
        try {
            if(mContext!=null){
                context=mContext;
            }else{
                context= mWXSDKInstance.getContext();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return context;
    }

    public void setContext(Context context){
        this.mContext=context;
    }

    @JSMethod(uiThread = true)
    public void getNetStatus(final JSCallback callback) {
        JSResponseInfo jsResponseInfo =new JSResponseInfo();
        try {
            JSONObject jsonObject=new JSONObject();
            // Code 0 is the success value and is set before any work, so only the catch below
            // replaces it, with CODE_UNKNOWN.
            int responseCode=0;
            String networkType="";
            jsResponseInfo.code=responseCode;
            if(NetworkUtils.isNetworkConnected(getContext())==true){
                // Maps getNetworkType's integers 0 to 4 to labels, so 1 gives "WIFI". Any other
                // value leaves status as the empty string.
                switch (NetworkUtils.getNetworkType(getContext())){
                    case 0:
                        networkType="DISCONNECT";
                        break;
                    case 1:
                        networkType="WIFI";
                        break;
                    case 2:
                        networkType="2G";
                        break;
                    case 3:
                        networkType="3G";
                        break;
                    case 4:
                        networkType="4G";
                        break;
                }
            }else{
                networkType="DISCONNECT";
            }
            jsonObject.put("status", networkType);
            jsResponseInfo.data=jsonObject;
        }catch (Exception e){
            e.printStackTrace();
            jsResponseInfo.code=ErrorCode.CODE_UNKNOWN;
        }finally {
            if(callback!=null){
                callback.invoke(jsResponseInfo.toString());
            }
        }
        Log.e("NetworkMonitorModule", jsResponseInfo.toString());
    }


    private WifiUtils wifiUtils;
    @JSMethod(uiThread = true)
    public void getWifiList(final JSCallback callback) {
        // Final because the scan listener captures it, so every delivery for this call writes into
        // this one object.
        final JSResponseInfo jsResponseInfo =new JSResponseInfo();
        try {
            // Each call replaces wifiUtils, so onActivityDestroy stops only the most recent scan.
            wifiUtils =new WifiUtils(getContext());
            //检查Wifi是否开启
            if(!wifiUtils.isWifiEnabled()){
                jsResponseInfo.code=ErrorCode.CODE_UNABLE;
                // Replies with CODE_UNABLE without scanning, keeping the callback alive as the
                // scan replies below do.
                callback.invokeAndKeepAlive(jsResponseInfo.toString());
            }else{

                wifiUtils.startScan(getContext(), new WifiUtils.WifiScanListener() {
                    @Override
                    public void onReceive(int error, List<ScanResult> wifiList) {
                        try {
                            // An error of -1 from WifiUtils marks a failed scan; any other value
                            // is treated as success with wifiList filled.
                            if(-1==error){
                                jsResponseInfo.code=ErrorCode.CODE_SCAN_FAIL;
                                callback.invokeAndKeepAlive(jsResponseInfo.toString());
                            }else{
                                JSONArray wifinameJSONArray=new JSONArray();
                                // The set keeps only the first entry for each SSID, in scan order,
                                // so "A", "B", "A" yields [{name:A},{name:B}].
                                Set<String> set = new HashSet<String>();
                                for (ScanResult scanResult : wifiList) {
                                    if (!set.contains(scanResult.SSID)) {
                                        //因为有重复的
                                        set.add(scanResult.SSID);
                                        JSONObject wifi=new JSONObject();
                                        wifi.put("name", scanResult.SSID);
                                        wifinameJSONArray.put(wifi);
                                    }
                                }
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("wifiList",wifinameJSONArray);
                                jsResponseInfo.data=jsonObject ;
                                callback.invokeAndKeepAlive(jsResponseInfo.toString());
                                Log.e(getClass().getSimpleName(), jsResponseInfo.toString());
                            }
                        }catch (Exception e){
                            // Errors while building a reply are only printed, so JS gets no answer
                            // for that delivery.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            // Failures while setting up the scan reply once with CODE_UNKNOWN through invoke, and
            // only if a callback was given.
            e.printStackTrace();
            jsResponseInfo.code=ErrorCode.CODE_UNKNOWN;
            if(callback!=null){
                callback.invoke(jsResponseInfo.toString());
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Null until getWifiList has run; otherwise this stops the scan started by its latest
        // call.
        if(wifiUtils!=null){
            wifiUtils.stopScan(getContext());
        }
    }
}
