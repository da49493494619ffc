/*
 * Contract for storing call log lines. Writes and reads report back through listener callbacks for
 * progress, success or failure, and destroy ends all use.
 */
package com.valretix.ads.checker.logger;

import java.util.List;

/**
 * 调用日志的存储
 */
public interface ILogStorage {

    /**
     * 写入一条日志
     */
    void writeLog(String log, LogWriteListener listener);

    /**
     * 读取日志
     */
    void readLog(LogReadListener listener);

    /**
     * 释放资源，之后不再读写
     */
    void destroy();

    interface LogWriteListener {
        void onSuccessFul();

        void onWriting();

        void onFailed(String message);
    }

    interface LogReadListener {
        void onResponse(List<String> logs);

        void onFailed(String errorInfo);

        void onReading();
    }
}
