package com.valretix.core.config;

import com.valretix.adutil.parser.ServerInfo;

/**
 * 开屏配置管理，保存最新的服务器信息
 */
public class SplashConfigManager {

    private ServerInfo mServerInfo;

    public void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }
}
