/*
 * Decides whether the app may draw overlay windows, picking a check by API level. On 8.0 and later
 * it tries to add and remove a zero-size overlay view. On 6.0 to 7.1 it asks
 * Settings.canDrawOverlays, and on 4.4 to 5.1 it queries AppOpsManager.checkOp through reflection.
 * Below 4.4 it returns true. PermissionActivity calls it before and after sending the user to
 * settings, and reports through the nested PermissionRequestListener.
 */
package com.valretix.ads.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class PermissionUtil {

    /**
     * 检查权限
     */
    public static boolean checkPermission(Context ctx) {
        //8.0 new api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return checkPermissionForO(ctx);
        }
        //6.0
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkPermissionForMar(ctx);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkPermissionKitkat(ctx);
        }

        // Below API 19 no check is made and the permission counts as granted.
        return true;
    }


    /**
     * 安卓8.0检查权限方法
     */
    private static boolean checkPermissionForO(Context context)
    {
        // Stays false unless addView returns normally; any exception thrown while adding the probe
        // view leads to false.
        boolean result = false;
        // 通过window实现判断
        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(wm == null) return false;
            View viewToAdd = new View(context);
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
            viewToAdd.setLayoutParams(params);
            wm.addView(viewToAdd, params);
            // The view is removed straight away; it only probes whether the window manager accepts
            // an overlay and never stays on screen.
            wm.removeView(viewToAdd);
            result = true;
        }
        catch (Exception e)
        {
        }
        return result;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean checkPermissionForMar(Context ctx){
        return Settings.canDrawOverlays(ctx);
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkPermissionKitkat(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // checkOp is a hidden method, so it is looked up by reflection. Outside a binder
                // call getCallingUid returns this process's own uid, and only MODE_ALLOWED counts
                // as granted.
                return (Integer) method.invoke(manager,
                        24, //OP_SYSTEM_ALERT_WINDOW
                        Binder.getCallingUid(), ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reflection failures and any caller below 4.4 reach here and read as not granted.
        return false;
    }

    /**
     * Used by PermissionActivity.request, which calls onSuccess directly when the check already
     * passes, or lets the activity call onSuccess or onFailed later.
     */
    interface PermissionRequestListener{
        void onSuccess();

        void onFailed();
    }
}
