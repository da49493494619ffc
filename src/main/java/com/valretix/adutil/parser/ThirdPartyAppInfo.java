/*
 * Carries a third-party platform's name, key and secret between JSON and code. decode reads each
 * key with optString, so absent keys become empty strings. encode writes them back under the same
 * names, into the given object or into a new one.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方平台的应用信息
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public void decode(JSONObject json) {
        thirdPartyName = json.optString("thirdPartyName");
        thirdPartyAppkey = json.optString("thirdPartyAppkey");
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret");
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // A field that is still null because decode never ran is dropped from the object, not
            // written.
            json.put("thirdPartyName", thirdPartyName);
            json.put("thirdPartyAppkey", thirdPartyAppkey);
            json.put("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }
}
