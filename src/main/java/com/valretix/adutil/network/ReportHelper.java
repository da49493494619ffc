/*
 * Sends event reports. report builds the URL on the calling thread from the Builder's fields and
 * the stored app key, then sends a GET from one shared background thread. Reports therefore go out
 * one at a time, in submission order. Only the status code is read; non-200 codes and exceptions
 * are logged and otherwise ignored.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件上报，在后台线程发送到服务器的上报地址；失败只记录日志
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";

    private static ReportHelper INSTANCE;

    /**
     * A single thread keeps reports sequential and limits them to one connection at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ReportHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportHelper();
        }
        return INSTANCE;
    }

    private ReportHelper() {
    }

    public void reportSplash(Builder builder) {
        report("splash", builder);
    }

    public void reportInterstitial(Builder builder) {
        report("interstitial", builder);
    }

    private void report(String adType, Builder builder) {
        // The URL is fixed here, so later changes to the Builder or the base URL don't affect a
        // queued report. Example: event show, block b1, no dsp fields and app key k give
        // <base>/report?adType=splash&event=show&blockId=b1&appKey=k.
        final String url = ValretixAdsConfig.SERVER_BASE_URL + "/report?adType=" + adType
                + param("event", builder.mEventType) + param("dsp", builder.mDspId)
                + param("dspVersion", builder.mDspVersion) + param("blockId", builder.mBlockId)
                + param("appKey", ClientProperties.sAppKey);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request; the response body is never read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        LogUtil.w(TAG, "Report failed, http status " + code + ": " + url);
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "Report failed: " + url + " " + e);
                }
            }
        });
    }

    private static String param(String name, String value) {
        // A null or empty value drops the whole parameter, name included, rather than sending an
        // empty value.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static class Builder {
        private String mEventType;
        private String mDspId;
        private String mDspVersion;
        private String mBlockId;

        public Builder setEventType(String eventType) {
            mEventType = eventType;
            return this;
        }

        public Builder setDspId(String dspId) {
            mDspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            mDspVersion = dspVersion;
            return this;
        }

        public Builder setBlockId(String blockId) {
            mBlockId = blockId;
            return this;
        }
    }
}
