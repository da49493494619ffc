/*
 * Robolectric tests of the checker window that ValretixAds.init builds when
 * ValretixAdsConfig.DEV_MODE_2 is set. Each test finds the window through the shadow window
 * manager, clicks its buttons by label and reads back its last text view to check the task check,
 * the call log and the cache check. Static fields on CheckUtil and CheckerWindow are reset by
 * reflection before and after each test, since static values survive from one test method to the
 * next. One test swaps in a window manager shadow that refuses overlay windows, which drives the
 * permission activity path instead. Asynchronous results are awaited by polling, with the main
 * looper idled between checks.
 */
package com.valretix.ads.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.ValretixSplashAd;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.utils.CheckUtil;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckerWindowTest {

    /** Refuses overlay windows, as a device without the overlay permission does. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowNoOverlay extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only the overlay type is refused; every other window type still goes through the
            // normal shadow, so ordinary activity windows keep working under this shadow.
            if (((WindowManager.LayoutParams) params).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // BadTokenException is the exception WindowManager.addView throws for a window it
                // will not add, so the code under test sees the same failure type as on a real
                // device.
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears whatever a previous test may have left in the statics before this test runs.
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /**
     * Restores the three statics that a dev-mode init changes; calling it from both setUp and
     * tearDown keeps a failing test from carrying its flags or window into the next one.
     */
    private static void resetStatics() throws Exception {
        ValretixAdsConfig.DEV_MODE_2 = false;
        setStatic(CheckUtil.class, "sIsBuilt", false);
        setStatic(CheckerWindow.class, "sInfoView", null);
    }

    /**
     * Writes a private static field by reflection; getDeclaredField only finds fields declared on
     * c itself, so a wrong name or an inherited field fails the test with NoSuchFieldException.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void devModeShowsWindowWithCheckCacheAndCallLog() throws Exception {
        // Set before init, so the window is built during this init.
        ValretixAdsConfig.DEV_MODE_2 = true;
        ValretixAds.init(app, "key");
        // Runs the work that init posted to the main looper, so the window exists before it is
        // looked up.
        idle();

        List<View> views = windowViews();
        // Exactly one view is held by the window manager, so the first view is taken as the
        // checker window's root.
        assertEquals(1, views.size());
        final ViewGroup root = (ViewGroup) views.get(0);
        String header = allText(root);
        assertTrue(header, header.contains("检验游戏：" + PackageUtil.getAppName(app)));
        assertTrue(header, header.contains("SDK版本：4.2.0"));
        assertTrue(header, header.contains("完整包名：com.valretix"));

        // 接入验证: one line per item of checkTask.json, all held by this package
        button(root, "接入验证").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info(root).contains("通过");
            }
        });
        String check = info(root);
        // Splitting on the passing token (followed by two spaces) gives one more piece than there
        // are matches, so 9 pieces minus 1 means nine passing lines.
        assertEquals(check, 9, check.split("通过  ").length - 1);
        assertTrue(check, !check.contains("缺失"));
        assertTrue(check, check.contains("通过  权限 android.permission.SYSTEM_ALERT_WINDOW"));
        assertTrue(check, check.contains("通过  Activity com.valretix.ads.checker.PermissionActivity"));
        assertTrue(check, check.contains("通过  类 com.yumi.android.sdk.ads.publish.YumiInterstitial"));

        // a splash runs against the stand-in server and reports its preload and show
        StubServer server = new StubServer(new File("stubs/stubserver/config"));
        // start returns the base URL that the SDK then requests, so the splash below is served
        // from the files under stubs/stubserver/config.
        ValretixAdsConfig.SERVER_BASE_URL = server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ValretixSplashAd(activity, new FrameLayout(activity), "splash_1", null);
        button(root, "调用详情").performClick();
        // The server is stopped in finally, so it is shut down even if the wait or a lookup inside
        // it throws.
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return info(root).contains("成功");
                }
            });
        } finally {
            server.stop();
        }
        // Matches any HH:mm:ss.SSS time followed by three spaces, the label and two spaces, so the
        // assertion does not depend on the clock.
        String time = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3}   开屏  ";
        // matches must cover the whole string, so the log holds exactly these two entries in this
        // order, each followed by a blank line.
        assertTrue(info(root), info(root).matches(time + "preload:   ToutiaoSplashReflect   加载\n\n"
                + time + "show:   801121648   成功\n\n"));

        button(root, "缓存检测").performClick();
        // No wait is needed here: the cache check text is already in place right after the click.
        assertEquals("完成  ToutiaoSplashReflect 801121648\n\n", info(root));

        // the served splash config's id heads the check
        button(root, "接入验证").performClick();
        // Once a splash config has been served, the task check output starts with a line naming
        // that config's id.
        assertTrue(info(root), info(root).startsWith("配置ID : splash-1\n"));
    }

    @Test
    public void withoutDevModeNoWindowIsBuilt() throws Exception {
        ValretixAds.init(app, "key");
        idle();
        // Without the flag, init adds no window, starts no permission activity and leaves
        // sInfoView null.
        assertTrue(windowViews().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(infoView());
    }

    @Test
    @Config(shadows = ShadowNoOverlay.class)
    public void refusedPermissionBuildsNoWindow() throws Exception {
        ValretixAdsConfig.DEV_MODE_2 = true;
        ValretixAds.init(app, "key");
        idle();

        // With the overlay refused, init starts PermissionActivity instead; the intent is taken
        // from the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // Only create runs, which is enough for the activity to start the settings screen for a
        // result.
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, started).create();
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings intent targets this application through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // A cancelled result stands for leaving settings without granting; the activity must then
        // finish and no window may be built.
        activity.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(controller.get().isFinishing());
        assertNull(infoView());
        assertTrue(windowViews().isEmpty());
        // messages before any window are dropped
        CheckerWindow.conveyInfo(0x402, "dropped");
    }

    @Test
    public void logBeforeInitializeIsDropped() throws Exception {
        // Clearing INSTANCE and sLogCheckMap makes getInstance create a fresh instance, so the log
        // call below hits the state before anything is initialized.
        setStatic(CheckUtil.class, "INSTANCE", null);
        setStatic(CheckUtil.class, "sLogCheckMap", null);
        CheckUtil.getInstance();
        // There is no assertion: the test passes as long as this call returns without throwing.
        LogUtil.p(0x401, "before initialize");
    }

    @Test
    public void unparsableTaskFileShowsFailure() throws Exception {
        // The builder is made directly rather than through ValretixAds.init, so neither the
        // dev-mode flag nor the permission check is involved.
        CheckerWindow.Builder builder = CheckerWindow.create(app).setAppName("app");
        // The field is declared on FloatInfoBuilder and set on this builder, which works only if
        // CheckerWindow.Builder is that class or a subclass; a broken JSON string drives the check
        // into its parse-failure path.
        Field tasks = FloatInfoBuilder.class.getDeclaredField("jsonObjectString");
        tasks.setAccessible(true);
        tasks.set(builder, "{not json");
        builder.build();
        idle();
        assertNotNull(infoView());

        final ViewGroup root = (ViewGroup) windowViews().get(0);
        button(root, "接入验证").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info(root).contains("解析失败");
            }
        });
        // The parse-failure message heads the info text rather than following other lines.
        assertTrue(info(root), info(root).startsWith("检查文件解析失败："));
    }

    /**
     * Runs every task queued on the main looper so far; posted callbacks do not run until this is
     * called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition every 10 ms, for up to 5 s, idling the main looper between polls. A
     * timeout is not an error here, so the assertion that follows reports the text actually shown.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // The condition is checked first, so one that already holds returns without sleeping.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        // One more idle flushes work that the last step posted.
        idle();
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager records every view passed to addView, including the checker
        // window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static Object infoView() throws Exception {
        Field f = CheckerWindow.class.getDeclaredField("sInfoView");
        f.setAccessible(true);
        return f.get(null);
    }

    /** The info text view is the last child of the window's content. */
    private static String info(ViewGroup root) {
        // Child 0 of the window root holds the window's content views.
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    /**
     * Depth-first search that returns the first Button whose label equals text, or null if none
     * matches, in which case the caller's performClick throws NullPointerException.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of each TextView in depth-first order, one per line; Buttons are
     * TextViews, so their labels are included too.
     */
    private static String allText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
