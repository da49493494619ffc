/*
 * Fetches ad configs. getConfig notifies the listener at once, then on a cached thread pool builds
 * the config URL, fetches it with request and parses it with parseMediationConfig. For splash
 * requests it also saves the raw body in preferences. The outcome is always posted to the main
 * looper: the map on success, CONFIG_ERROR if any step threw. The single instance is created
 * lazily under the class lock and owns both the pool and the main-thread Handler.
 */
package com.valretix.adutil.network;

import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从服务器获取聚合配置：后台线程请求，主线程回调
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";

    /**
     * 广告类型，与验包工具的顺序一致：1 视频 2 插屏 3 原生 4 开屏
     */
    private static final int AD_TYPE_SPLASH = 4;

    private static HttpHelper INSTANCE;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpHelper();
        }
        return INSTANCE;
    }

    private HttpHelper() {
    }

    /**
     * onRequestStart runs on the calling thread before any work, while success and failure always
     * arrive later on the main thread. method is not sent to the server; it only comes back in the
     * callbacks.
     */
    public void getConfig(final int method, final int adType, final String appKey, final String ourBlockId,
                          Map<String, String> extras, final AdRequestStateListener listener) {
        listener.onRequestStart();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> config = null;
                try {
                    String body = request(ValretixAdsConfig.SERVER_BASE_URL + "/config?adType=" + adType
                            + "&appKey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
                            + "&blockId=" + URLEncoder.encode(String.valueOf(ourBlockId), "UTF-8"));
                    config = parseMediationConfig(new JSONObject(body));
                    // The body is stored only after it parsed, so a malformed reply never replaces
                    // the saved splash data.
                    if (adType == AD_TYPE_SPLASH) {
                        PrefUtil.putString("splash_data", body);
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "Get config failed: " + e);
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final variables, and config is reassigned inside the try.
                final Map<String, Object> result = config;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onRequestSuccess(method, result);
                        } else {
                            listener.onRequestFailed(method, ValretixAdsError.CONFIG_ERROR);
                        }
                    }
                });
            }
        });
    }

    private static String request(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds each for connect and read, so a silent server fails the request after about
        // that long instead of holding a pool thread.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            // Only 200 is accepted; every other code, other 2xx codes included, throws so
            // getConfig reports a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http status " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs whether the body was read or the status check threw.
            connection.disconnect();
        }
    }

    /**
     * 解析聚合配置；JSON 中缺少的部分不放入结果
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        // Only keys present in the JSON are added: a reply with just globalConfig and
        // thirdBlockList yields a two-entry map, so callers must null-check each key, as
        // ValretixVideoAd does.
        Map<String, Object> map = new HashMap<>();
        JSONObject globalJson = json.optJSONObject("globalConfig");
        if (globalJson != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(globalJson);
            map.put("globalConfig", globalConfig);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AppBlockInfo info = new AppBlockInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                info.decode(array.optJSONObject(i));
                list.add(info);
            }
            map.put("thirdBlockList", list);
        }
        JSONObject serverJson = json.optJSONObject("serverInfo");
        if (serverJson != null) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.decode(serverJson);
            map.put("serverInfo", serverInfo);
        }
        return map;
    }
}
