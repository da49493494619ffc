/*
 * Holds the settings a FloatInfoView is built from: size (full width and content height by
 * default), white background, black text of size 12, app and version labels, check tasks and a log
 * store. Subclasses fill the protected fields, then call createView, which passes the builder
 * itself to FloatInfoView.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.valretix.ads.checker.logger.ILogStorage;

import org.json.JSONObject;

/**
 * FloatInfoView 的配置，由 CheckerWindow.Builder 继承并填写
 */
public class FloatInfoBuilder {

    protected Context context;
    protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int backgroundColor = Color.WHITE;
    protected int textColor = Color.BLACK;
    protected float textSize = 12;
    protected String appName;
    protected String valretixSdkVersion;
    protected String gameVersion;
    protected String packageName;
    // 包检测任务，优先于 jsonObjectString
    protected JSONObject jsonObject;
    protected String jsonObjectString;
    protected ILogStorage logStorageImpl;

    protected FloatInfoBuilder(Context context) {
        this.context = context;
    }

    /**
     * 按当前配置创建悬浮窗；须在有 Looper 的线程（主线程）调用
     */
    protected FloatInfoView createView() {
        return new FloatInfoView(this);
    }
}
