/*
 * Stores the latest splash server info and forwards its config id to LogUtil observers under type
 * 515.
 */
package com.valretix.core.config;

import com.valretix.adutil.parser.ServerInfo;
import com.valretix.common.utils.LogUtil;

/**
 * 开屏配置管理，保存最新的服务器信息，并把配置ID交给验包工具
 */
public class SplashConfigManager {

    private ServerInfo mServerInfo;

    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
        // 0x203：开屏，类型 3 即验包工具的配置ID
        LogUtil.p(515, serverInfo.getConfigId());
    }
}
