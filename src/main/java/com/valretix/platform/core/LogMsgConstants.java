/*
 * Builds log messages for empty or invalid parameters.
 */
package com.valretix.platform.core;

/**
 * 日志消息常量
 */
public class LogMsgConstants {

    /**
     * 参数为空
     */
    public static String getParameterEmptyLogger(String name) {
        // For name "appKey" this gives "Parameter appKey is empty."
        return "Parameter " + name + " is empty.";
    }

    /**
     * 参数无效
     */
    public static String getParameterInvalidLogger(String name) {
        return "Parameter " + name + " is invalid.";
    }
}
