/*
 * Each checkAsync call starts a new thread, runs check there, and posts the result or failure to
 * the listener through a Handler on the main looper. check reads the app's declared permissions
 * and activity names from PackageManager once. It then walks the task arrays in order, writing one
 * pass or miss line per entry. Class entries are looked up by name with this class's loader.
 */
package com.valretix.ads.checker.checker;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.valretix.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 包检测：按 checkTask.json 检查应用声明的权限、Activity 以及引入的类。
 * 格式：{"permissions": [...], "activities": [...], "classes": [...]}
 * 检测在子线程进行，结果在主线程回调，每项一行。
 */
public class PackageChecker {

    private static final String TAG = "ValretixAds_PackageChecker";

    private static final String PASS = "通过";
    private static final String MISS = "缺失";

    // 主线程 Handler，用于回调
    private final Handler mMainHandler;

    public PackageChecker(Context context) {
        // The Handler is bound to the main looper of the given context, so callbacks arrive on the
        // main thread whichever thread built the checker.
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * This overload has nothing to parse, so it only ever calls onResponse.
     */
    public void checkAsync(final Context context, final JSONObject tasks, final CheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postResponse(check(context, tasks), listener);
            }
        }).start();
    }

    public void checkAsync(final Context context, final String tasks, final CheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json;
                try {
                    // The string is parsed on the worker thread. Malformed input produces a single
                    // onFailed carrying the parser message, and no onResponse.
                    json = new JSONObject(tasks);
                } catch (JSONException e) {
                    LogUtil.w(TAG, "检查文件解析失败: " + e.getMessage());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed("检查文件解析失败：" + e.getMessage());
                        }
                    });
                    return;
                }
                postResponse(check(context, json), listener);
            }
        }).start();
    }

    private void postResponse(final String result, final CheckListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(result);
            }
        });
    }

    private String check(Context context, JSONObject tasks) {
        Set<String> permissions = new HashSet<>();
        Set<String> activities = new HashSet<>();
        try {
            // Both flags are passed so a single lookup fills both arrays; without a flag its array
            // is null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
            // The arrays are null when the app declares no permissions or activities. The sets
            // then stay empty, and every entry in that section is reported missing.
            if (info.requestedPermissions != null) {
                permissions.addAll(Arrays.asList(info.requestedPermissions));
            }
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    activities.add(activity.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 读不到包信息时，权限和 Activity 都按缺失处理
            LogUtil.w(TAG, "读取包信息失败: " + e.getMessage());
        }

        StringBuilder builder = new StringBuilder();
        // A missing or non-array section is skipped. optString returns non-string entries as text
        // and an empty string where no value exists.
        JSONArray items = tasks.optJSONArray("permissions");
        for (int i = 0; items != null && i < items.length(); i++) {
            String name = items.optString(i);
            // Names are matched exactly, so activity entries must be fully qualified, as
            // ActivityInfo.name holds them.
            appendLine(builder, permissions.contains(name), "权限", name);
        }
        items = tasks.optJSONArray("activities");
        for (int i = 0; items != null && i < items.length(); i++) {
            String name = items.optString(i);
            appendLine(builder, activities.contains(name), "Activity", name);
        }
        items = tasks.optJSONArray("classes");
        for (int i = 0; items != null && i < items.length(); i++) {
            String name = items.optString(i);
            appendLine(builder, hasClass(name), "类", name);
        }
        // Lines follow the section order permissions, activities, classes. A task object with none
        // of the three keys yields an empty string.
        return builder.toString();
    }

    private static boolean hasClass(String name) {
        try {
            // 只查找不初始化，避免执行第三方 SDK 的静态代码
            Class.forName(name, false, PackageChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    // 例如 "通过  权限 android.permission.INTERNET"
    private static void appendLine(StringBuilder builder, boolean holds, String kind, String name) {
        builder.append(holds ? PASS : MISS).append("  ").append(kind).append(' ').append(name).append('\n');
    }
}
