/*
 * Callbacks for one config request: a start notice, then either the parsed config map or an error,
 * each tagged with the caller's method value.
 */
package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

/**
 * 配置请求状态回调
 */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(int method, Map<String, Object> adConfig);

    void onRequestFailed(int method, ValretixAdsError error);
}
