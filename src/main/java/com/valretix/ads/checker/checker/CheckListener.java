package com.valretix.ads.checker.checker;

/**
 * 包检测结果回调，在主线程回调
 */
public interface CheckListener {

    /**
     * @param info 检测结果，每项一行
     */
    void onResponse(String info);

    /**
     * @param info 失败原因
     */
    void onFailed(String info);
}
