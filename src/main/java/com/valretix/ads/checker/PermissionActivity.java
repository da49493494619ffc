/*
 * Asks the user for the permission to draw over other apps and reports the outcome to one static
 * listener. request() answers at once when PermissionUtil.checkPermission already passes;
 * otherwise it stores the listener and starts this activity. On 6.0 and later, onCreate opens the
 * system overlay settings screen for this package. On 4.4 to 5.1 it shows a toast and reports
 * failure. onActivityResult checks the permission again, calls onSuccess or onFailed, clears the
 * listener and finishes.
 */
package com.valretix.ads.checker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 11037;

    /**
     * Static so the launched instance can reach it; each request() call that starts this activity
     * replaces it, and it is dropped once the outcome is reported.
     */
    private static PermissionUtil.PermissionRequestListener mPermissionRequestListener;

    /**
     * 申请权限
     */
    synchronized static void request(Context ctx, PermissionUtil.PermissionRequestListener l){
        // The listener may be null; when the permission is already granted no activity is started.
        if (PermissionUtil.checkPermission(ctx)) {
            if (l != null) {
                l.onSuccess();
            }
            return;
        }

        mPermissionRequestListener = l;
        Intent i = new Intent(ctx, PermissionActivity.class);
        // NEW_TASK lets ctx be a non-activity context such as an Application or Service.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build.VERSION_CODES  >= 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            // The settings screen's result code is not used; onActivityResult checks the
            // permission itself instead.
            startActivityForResult(intent, REQUEST_CODE);
        }

        // 4.4 <= Build.VERSION < 6.0
        // 这种方式无法跳转打开浮窗权限
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toast.makeText(this,
                    "验包工具：请手动打开悬浮窗权限", Toast.LENGTH_LONG).show();
            // The request is reported as failed at once, and the activity closes without waiting
            // for the user.
            if (mPermissionRequestListener != null) {
                mPermissionRequestListener.onFailed();
            }
            mPermissionRequestListener = null;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (PermissionUtil.checkPermission(this)) {
                Toast.makeText(this, "验包工具：打开悬浮窗", Toast.LENGTH_LONG).show();
                if (mPermissionRequestListener != null) {
                    mPermissionRequestListener.onSuccess();
                }
            } else {
                Toast.makeText(this, "验包工具：无法打开悬浮窗", Toast.LENGTH_LONG).show();
                if (mPermissionRequestListener != null) {
                    mPermissionRequestListener.onFailed();
                }
            }
        }

        // Cleared and finished for any request code, so whatever result comes back ends this
        // request.
        mPermissionRequestListener = null;
        finish();
    }
}
