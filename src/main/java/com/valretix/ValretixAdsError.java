/*
 * Error kinds passed to IValretixAdsListener.onAdsFailure and to config request listeners.
 */
package com.valretix;

/**
 * 广告错误类型
 */
public enum ValretixAdsError {
    INITIALIZE_FAILED,
    INTERNAL_ERROR,
    CONFIG_ERROR,
    NETWORK_TYPE_NO_MATCH,
    INVALID_ARGUMENT,
    THIRD_PARTY_ERROR
}
