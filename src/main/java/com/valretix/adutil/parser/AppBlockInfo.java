/*
 * Reads our block id from a JSON object; a missing key leaves it as an empty string.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 我方广告位信息
 */
public class AppBlockInfo {

    private String ourBlockId;

    public void decode(JSONObject json) {
        ourBlockId = json.optString("ourBlockId");
    }

    public String getOurBlockId() {
        return ourBlockId;
    }
}
