package com.valretix.ads.checker.view;

/**
 * 接收 SDK 日志消息的视图
 */
public interface IInfoView {

    /**
     * @param what 消息类别与广告类型，见 FloatInfoView
     * @param info 消息内容
     */
    void conveyInfo(int what, String info);
}
