// Stand-in for the Yumi (玉米) ad SDK's error code, written for this project; not the real SDK.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {

    ERROR_INVALID_SLOT(400, "slot id is empty");

    private final int mCode;
    private final String mMsg;

    LayerErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
