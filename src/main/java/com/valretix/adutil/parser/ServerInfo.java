/*
 * Keeps the server's JSON object as given and reads its configId; before decode it reads from an
 * empty object.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 服务器下发的服务器信息，原样保存
 */
public class ServerInfo {

    private JSONObject mInfo = new JSONObject();

    public void decode(JSONObject json) {
        mInfo = json;
    }

    public String getConfigId() {
        return mInfo.optString("configId");
    }

    @Override
    public String toString() {
        return mInfo.toString();
    }
}
