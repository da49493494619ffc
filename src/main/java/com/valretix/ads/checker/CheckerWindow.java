/*
 * Entry point for the package checking overlay. create returns a Builder whose setters fill the
 * protected fields of FloatInfoBuilder. build requests overlay permission through
 * PermissionActivity and only then creates and shows the view. The shown view is kept in a static
 * field, and conveyInfo forwards SDK messages to it. Messages sent before that point, or after
 * permission is refused, are dropped.
 */
package com.valretix.ads.checker;

import android.content.Context;

import com.valretix.ads.checker.logger.LogStorageImpl;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatInfoView;
import com.valretix.ads.checker.view.IInfoView;
import com.valretix.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 验包工具悬浮窗入口
 */
public class CheckerWindow {

    private static final String TAG = "ValretixAds_CheckerWindow";

    // 已显示的悬浮窗，显示之前为 null
    private static IInfoView sInfoView;

    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * 把消息交给已显示的悬浮窗；还没有显示时丢弃
     */
    public static void conveyInfo(int what, String msg) {
        // The static field is read once into a local, so the null check and the call use the same
        // view even if build replaces it in between.
        IInfoView infoView = sInfoView;
        if (infoView != null) {
            infoView.conveyInfo(what, msg);
        }
    }

    public static class Builder extends FloatInfoBuilder {

        Builder(Context context) {
            super(context);
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.valretixSdkVersion = sdkVersion;
            return this;
        }

        public Builder setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 读取 assets 中的包检测任务文件；读取失败时不设置
         */
        public Builder setCheckTasksFromAssets(String file) {
            InputStream in = null;
            try {
                in = context.getAssets().open(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                this.jsonObjectString = out.toString("UTF-8");
            } catch (IOException e) {
                LogUtil.w(TAG, "读取包检测文件失败: " + file);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return this;
        }

        /**
         * 申请悬浮窗权限，获得后创建并显示悬浮窗
         */
        public void build() {
            // Nothing is created unless the permission callback reports success.
            PermissionActivity.request(context, new PermissionUtil.PermissionRequestListener() {
                @Override
                public void onSuccess() {
                    // The log storage is created only once permission is granted, and it is
                    // assigned before createView passes this builder to FloatInfoView.
                    logStorageImpl = new LogStorageImpl(context);
                    FloatInfoView view = createView();
                    view.show();
                    // Assigned after show, so conveyInfo reaches the view only once it is on
                    // screen. A second build replaces the reference with the newer view.
                    sInfoView = view;
                }

                @Override
                public void onFailed() {
                    LogUtil.w(TAG, "验包工具创建失败:没有悬浮窗权限");
                }
            });
        }
    }
}
