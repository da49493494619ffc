/*
 * Maps one of our block ids to a list of third-party block configs, each with a platform name, a
 * block id and a rate. decode rebuilds the list from the configs array, and encode writes the same
 * shape back, so the fields read here survive a round trip.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我方广告位对应的第三方广告位配置
 */
public class ThirdPartyBlockInfo {

    private String blockId;
    private String blockIdName;
    private List<BlockConfig> configs = new ArrayList<>();

    public void decode(JSONObject json) {
        blockId = json.optString("blockId");
        blockIdName = json.optString("blockIdName");
        // Clearing first means a second decode replaces the list rather than appending to it.
        configs.clear();
        JSONArray array = json.optJSONArray("configs");
        // A missing or non-array configs key leaves the list empty; entries that are not objects
        // are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                BlockConfig config = new BlockConfig();
                config.thirdPartyName = item.optString("thirdPartyName");
                config.thirdBlockId = item.optString("thirdBlockId");
                // A missing or non-numeric rate becomes 0.
                config.rate = item.optDouble("rate", 0);
                configs.add(config);
            }
        }
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("blockId", blockId);
            json.put("blockIdName", blockIdName);
            JSONArray array = new JSONArray();
            for (BlockConfig config : configs) {
                array.put(new JSONObject()
                        .put("thirdPartyName", config.thirdPartyName)
                        .put("thirdBlockId", config.thirdBlockId)
                        .put("rate", config.rate));
            }
            json.put("configs", array);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the object is returned as filled so far.
            e.printStackTrace();
        }
        return json;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    /**
     * Returns the live list, so changes made by callers alter this object.
     */
    public List<BlockConfig> getConfigs() {
        return configs;
    }

    /**
     * 单个第三方广告位及其投放比例
     */
    public static class BlockConfig {
        private String thirdPartyName;
        private String thirdBlockId;
        private double rate;

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public double getRate() {
            return rate;
        }
    }
}
