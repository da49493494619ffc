/*
 * Wraps android.util.Log and fans typed messages out to registered observers. p calls every
 * observer in order on the caller's thread. The copy-on-write list lets an observer register while
 * p is iterating without breaking that loop.
 */
package com.valretix.common.utils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志工具，p() 将带类型的消息交给观察者（验包工具）
 */
public class LogUtil {

    private static final String TAG = "ValretixAds";

    private static final List<Observer> sObservers = new CopyOnWriteArrayList<>();

    public interface Observer {
        void log(int type, String msg);
    }

    public static void registerObserver(Observer observer) {
        // The same observer, compared by equals, is added only once; null is ignored.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void p(int type, String msg) {
        for (Observer observer : sObservers) {
            observer.log(type, msg);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * The one-argument forms log under the fixed TAG.
     */
    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
