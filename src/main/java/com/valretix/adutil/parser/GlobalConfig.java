/*
 * Holds global settings that are read from JSON and written back to it. decode keeps the current
 * lifeCycle and network type when their keys are missing, while the other fields fall back to null
 * or zero. encode writes all six fields back under the same keys, so toString shows the current
 * state as JSON.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局配置
 */
public class GlobalConfig {

    /**
     * 配置有效期（毫秒），默认 30 分钟
     */
    private long lifeCycle = 1000 * 60 * 30;
    /**
     * 支持的网络类型，0 表示仅 WIFI
     */
    private int supportNetworkType = -1;
    private String appkey;
    private long timeStamp;
    private int templateShowTime;
    private String templateUrl;

    public void decode(JSONObject json) {
        // A missing key keeps the field's current value, for example 1000 * 60 * 30 = 1800000 ms
        // on a fresh object.
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        appkey = json.optString("appkey", null);
        timeStamp = json.optLong("timeStamp");
        templateShowTime = json.optInt("templateShowTime");
        templateUrl = json.optString("templateUrl", null);
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("lifeCycle", lifeCycle);
            json.put("supportNetworkType", supportNetworkType);
            // JSONObject.put with a null value removes the key, so a null appkey or templateUrl is
            // left out rather than written.
            json.put("appkey", appkey);
            json.put("timeStamp", timeStamp);
            json.put("templateShowTime", templateShowTime);
            json.put("templateUrl", templateUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    @Override
    public String toString() {
        // Builds a new object on each call, so the result always reflects the current fields.
        return encode(null).toString();
    }
}
