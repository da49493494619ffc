/*
 * Builds a floating overlay window that shows an ad-integration checker panel: a row of three tab
 * buttons, four lines of app details and one shared output text view, all inside a scroll view
 * added through WindowManager. Other code reports events through conveyInfo, which posts them to a
 * Handler; the handler splits the message code into a category in the low byte and an ad type in
 * bits 8 to 11, then writes call logs to storage, records the config ID or updates the
 * cache-status map. The selected tab, held in mSelectButton, decides which events redraw the
 * output: log writes refresh it on the call-log tab and cache changes refresh it on the cache tab.
 * show attaches the window on first use and later only toggles visibility, while dismiss detaches
 * it and arms the next show to attach again.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.ads.checker.checker.CheckListener;
import com.valretix.ads.checker.checker.PackageChecker;
import com.valretix.ads.checker.logger.ILogStorage;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息 what 的格式：
 * 低 8 位（& 0xff）为类别：
 * 1、2 广告调用 / 回调日志
 * 5 配置ID
 * 6 缓存完成 7 缓存加载 8 缓存失败
 * <p>
 * 8~11 位（& 0xf00）为广告类型：
 * 0x100 视频 0x200 插页 0x300 原生 0x400 开屏
 */
public class FloatInfoView extends IFloatView implements IInfoView {

    /**
     * logWriteRetry starts at 1 and is raised before each rewrite, so a failing log line is
     * written at most three times: the first try plus rewrites at counts 2 and 3.
     */
    private static final int MAX_LOG_WRITE_RETRY = 3;
    private ScrollView infoLayout;
    /**
     * changeButton reads this key before replacing it, so it must always be a key that is already
     * in mButtons.
     */
    private int mSelectButton = BUTTON_TAG_CHECK;
    /**
     * Keyed by the negative BUTTON_TAG constants; each init method for a button puts its button
     * here.
     */
    private SparseArray<Button> mButtons = new SparseArray<>();
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * True while infoLayout is not attached to the window manager; show attaches it and clears the
     * flag, and dismiss detaches it and sets the flag again.
     */
    private boolean isFirstShow = true;
    /**
     * Stays null until the first successful package check; once set, later clicks on the check tab
     * redraw the cached text instead of checking again.
     */
    private String checkResult = null;
    /**
     * Set only by category 5 messages; if none has arrived, updateCheck prints the text "null"
     * through string concatenation.
     */
    private String configId = null;
    private static final int BUTTON_TAG_CHECK = -1;
    private static final int BUTTON_TAG_CALL_LOG = -2;
    private static final int BUTTON_TAG_AD_CACHE = -3;
    private FloatInfoBuilder mFloatInfoBuilder;
    private TextView tvInfo;
    private ILogStorage mLogStorageImpl;
    private int logWriteRetry = 1;

    /**
     * Produces timestamps such as 14:03:07.250 at the start of each call-log line.
     */
    private static final SimpleDateFormat sSimpleDateFormat =
            new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    private static final String CACHE_READY = "完成";
    private static final String CACHE_LOADING = "加载";
    private static final String CACHE_FAILED = "失败";
    /**
     * LinkedHashMap keeps ad types in the order they were first reported, and a new status for an
     * existing type does not change its position.
     */
    private Map<String, String> mAdCacheStatus = new LinkedHashMap<>();

    FloatInfoView(FloatInfoBuilder builder) {
        this.mFloatInfoBuilder = builder;
        this.mLogStorageImpl = builder.logStorageImpl;
        Context context = builder.context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 设置layout params
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = builder.width;
        mLayoutParams.height = builder.height;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Not focusable and not touch modal, so key input and touches outside the panel still go
        // to the app beneath it.
        mLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, and both
        // branches need the overlay permission to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 初始化布局
        infoLayout = new ScrollView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            infoLayout.setScrollBarSize(3);
        infoLayout.setBackgroundColor(builder.backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            infoLayout.setElevation(3);
        infoLayout.setPadding(4, 4, 4, 4);
        LinearLayout layout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(8, 8, 8, 8);
        layout.setLayoutParams(params);
        infoLayout.addView(layout);
        // The buttons must be created before changeButton runs, because changeButton dereferences
        // entries in mButtons. This first call paints the check tab as selected.
        intiLayout(layout, context);
        changeButton(BUTTON_TAG_CHECK);
    }

    private void intiLayout(ViewGroup layout, Context context) {
        // 按钮布局
        initButtons(layout, context);
        intiAppInfo(layout, context);
        intiTextView(layout, context);
    }

    private void intiAppInfo(ViewGroup layout, Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int appTvId;
        int sdkTvId;
        int gameVerId;
        int packageNameTvId;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(layoutParams);
        // The RelativeLayout rules below refer to sibling IDs. generateViewId exists only from API
        // 17, so older devices use fixed IDs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            appTvId = View.generateViewId();
            sdkTvId = View.generateViewId();
            gameVerId = View.generateViewId();
            packageNameTvId = View.generateViewId();
        } else {
            appTvId = 401;
            sdkTvId = 402;
            gameVerId = 403;
            packageNameTvId = 404;
        }
        // 第一行 app名字
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        params.addRule(RelativeLayout.ALIGN_TOP);
        TextView tvApp = new TextView(context);
        tvApp.setId(appTvId);
        tvApp.append("检验游戏：" + mFloatInfoBuilder.appName);
        tvApp.setTextColor(mFloatInfoBuilder.textColor);
        tvApp.setLayoutParams(params);
        relativeLayout.addView(tvApp);
        // 第二行 sdk版本
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Each row sits below the previous one and is left-aligned with it, which stacks the four
        // labels into a single column.
        params.addRule(RelativeLayout.BELOW, tvApp.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, tvApp.getId());
        TextView tvSdkVer = new TextView(context);
        tvSdkVer.setId(sdkTvId);
        tvSdkVer.append("SDK版本：" + mFloatInfoBuilder.valretixSdkVersion);
        tvSdkVer.setTextColor(mFloatInfoBuilder.textColor);
        tvSdkVer.setLayoutParams(params);
        relativeLayout.addView(tvSdkVer);
        // 第三行 游戏版本
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, tvSdkVer.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, tvSdkVer.getId());
        TextView tvGameVer = new TextView(context);
        tvGameVer.setId(gameVerId);
        tvGameVer.append("游戏版本：" + mFloatInfoBuilder.gameVersion);
        tvGameVer.setTextColor(mFloatInfoBuilder.textColor);
        tvGameVer.setLayoutParams(params);
        relativeLayout.addView(tvGameVer);
        // 第四行 包名
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, tvGameVer.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, tvGameVer.getId());
        TextView tvPackageName = new TextView(context);
        tvPackageName.setId(packageNameTvId);
        tvPackageName.append("完整包名：" + mFloatInfoBuilder.packageName);
        tvPackageName.setTextColor(mFloatInfoBuilder.textColor);
        tvPackageName.setLayoutParams(params);
        relativeLayout.addView(tvPackageName);
        layout.addView(relativeLayout);
    }

    private void initButtons(ViewGroup layout, Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // 包名检测按钮
        intiPackageCheckButton(linearLayout, context);
        // 广告缓存检测
        intiAdCacheButton(linearLayout, context);
        // 调用日志按钮
        intiLoggerCallButton(linearLayout, context);
        layout.addView(linearLayout);
    }

    private void intiPackageCheckButton(LinearLayout layout, Context context) {
        // One checker is created per view and reused on every click.
        final PackageChecker packageChecker = new PackageChecker(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Three MATCH_PARENT children with equal weight in a row of width W each end up at W/3:
        // the leftover space is W - 3W = -2W, and each child gets W - 2W/3.
        params.weight = 1;
        final Button buttonCheck = new Button(context);
        buttonCheck.setText("接入验证");
        buttonCheck.setTextColor(mFloatInfoBuilder.textColor);
        buttonCheck.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        buttonCheck.setTextSize(mFloatInfoBuilder.textSize);
        buttonCheck.setLayoutParams(params);
        mButtons.put(BUTTON_TAG_CHECK, buttonCheck);
        // One listener instance serves every check; a successful response is cached in checkResult
        // so the check is not repeated.
        final CheckListener listener = new CheckListener() {
            @Override
            public void onResponse(@NonNull String info) {
                checkResult = info;
                updateCheck();
            }

            @Override
            public void onFailed(@NonNull String info) {
                if (tvInfo != null)
                    tvInfo.setText(info);
            }
        };
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_CHECK);
                tvInfo.setText("");
                // A cached result skips the asynchronous check entirely; to check again,
                // checkResult would have to be cleared.
                if (checkResult != null) {
                    // 刷新布局
                    updateCheck();
                } else {
                    // 开始检测
                    tvInfo.append("Checking.....");
                    // A parsed JSON object is used before the JSON string; with neither set, a
                    // message replaces the "Checking" text.
                    if (mFloatInfoBuilder.jsonObject != null) {
                        packageChecker.checkAsync(context, mFloatInfoBuilder.jsonObject, listener);
                    } else if (mFloatInfoBuilder.jsonObjectString != null) {
                        packageChecker.checkAsync(context, mFloatInfoBuilder.jsonObjectString, listener);
                    } else {
                        if (tvInfo != null)
                            tvInfo.setText("未配置包检查文件");
                    }
                }
            }
        });
        layout.addView(buttonCheck);
    }

    private void intiLoggerCallButton(LinearLayout layout, Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        Button buttonLogger = new Button(context);
        buttonLogger.setText("调用详情");
        buttonLogger.setTextColor(mFloatInfoBuilder.textColor);
        buttonLogger.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        buttonLogger.setTextSize(mFloatInfoBuilder.textSize);
        buttonLogger.setLayoutParams(params);
        buttonLogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_CALL_LOG);
                // The log is read only while the panel is visible, but the tab is still selected,
                // so later successful log writes refresh it.
                if (isShowing())
                    updateLoggerCall();
            }
        });
        mButtons.put(BUTTON_TAG_CALL_LOG, buttonLogger);
        layout.addView(buttonLogger);
    }

    private void intiAdCacheButton(LinearLayout layout, Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        Button button = new Button(context);
        button.setText("缓存检测");
        button.setTextColor(mFloatInfoBuilder.textColor);
        button.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        button.setTextSize(mFloatInfoBuilder.textSize);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_AD_CACHE);
                if (isShowing())
                    updateLoggerForAdCache(mAdCacheStatus);
            }
        });
        mButtons.put(BUTTON_TAG_AD_CACHE, button);
        layout.addView(button);
    }


    private void intiTextView(ViewGroup layout, Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tvInfo = new TextView(context);
        tvInfo.setLayoutParams(params);
        tvInfo.setTextSize(mFloatInfoBuilder.textSize);
        tvInfo.setTextColor(mFloatInfoBuilder.textColor);
        layout.addView(tvInfo);
    }

    @Override
    public void conveyInfo(int what, String info) {
        // The message is queued on the Handler's looper, which is the looper of the thread that
        // constructed this view, so every state change below runs on that one thread no matter
        // which thread calls in.
        Message.obtain(mConveyInfoHandler, what, info).sendToTarget();
    }

    /**
     * 显示包检测结果
     */
    private void updateCheck() {
        if (tvInfo != null) {
            tvInfo.setText("");
            // With configId "abc" this shows "配置ID : abc", a blank line, and then the checker's
            // text.
            tvInfo.append("配置ID : " + configId + "\n\n" + checkResult);
        }
    }

    /**
     * 写入广告调用日志
     */
    private void printSysLog(String info, int type) {
        // type is the ad-type bits taken from the message code (0x100 to 0x400). Any other value,
        // including the 0x500 used for retries, adds no label.
        String typeStr = "";
        switch (type) {
            case 0x100:
                typeStr = "视频  ";
                break;
            case 0x200:
                typeStr = "插页  ";
                break;
            case 0x300:
                typeStr = "原生  ";
                break;
            case 0x400:
                typeStr = "开屏  ";
                break;
            default:
                break;
        }
        // For example "14:03:07.250   插页  show" for an interstitial event whose info is "show".
        final String log = sSimpleDateFormat.format(System.currentTimeMillis()) + "   " + typeStr + info;
        // The write reports its result through the listener. Success resets the retry count, so a
        // later failure again gets the full number of attempts.
        mLogStorageImpl.writeLog(log, new ILogStorage.LogWriteListener() {
            @Override
            public void onSuccessFul() {
                // 写入成功后重试次数重新计算
                logWriteRetry = 1;
                // The display is redrawn from storage only while the call-log tab is selected.
                if (mSelectButton == BUTTON_TAG_CALL_LOG) {
                    updateLoggerCall();
                }
            }

            @Override
            public void onWriting() {
            }

            @Override
            public void onFailed(String message) {
                // 写不进去日志，重试
                if (logWriteRetry < MAX_LOG_WRITE_RETRY) {
                    ++logWriteRetry;
                    // The rewrite rebuilds the line with a fresh timestamp and, because 0x500 has
                    // no label, without the ad-type label.
                    printSysLog(info, 0x500);
                }
            }
        });
    }

    private void logAdCache(String adType, int type) {
        String status = "";
        // Only the category byte chooses the status, so 0x206 and 0x106 both map to CACHE_READY.
        switch (type & 0xff) {
            case 6:
                status = CACHE_READY;
                break;
            case 7:
                status = CACHE_LOADING;
                break;
            case 8:
                status = CACHE_FAILED;
                break;
            default:
                break;
        }
        // A repeated report of the same status for an ad type is ignored, so only real changes
        // redraw the cache tab.
        if (mAdCacheStatus.get(adType) == null || !mAdCacheStatus.get(adType).equals(status)) {
            mAdCacheStatus.put(adType, status);
            if (mSelectButton == BUTTON_TAG_AD_CACHE) {
                updateLoggerForAdCache(mAdCacheStatus);
            }
        }
    }

    private void logConfigId(String data) {
        configId = data;
    }

    private Handler mConveyInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // For example, what = 0x307 gives type 7 (cache loading) and adFlag 0x300 (native).
            int type = msg.what & 0xff;
            int adFlag = msg.what & 0xf00;
            switch (type) {
                // 广告调用 / 回调日志
                case 1:
                case 2:
                    printSysLog((String) msg.obj, adFlag);
                    break;
                case 5:
                    logConfigId((String) msg.obj);
                    break;
                // 广告缓存变化
                case 6:
                case 7:
                case 8:
                    // The full code is passed on, and logAdCache masks the category again itself.
                    logAdCache((String) msg.obj, msg.what);
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown categories that
            // were ignored.
            return true;
        }
    });

    /**
     * Each line reads "status  adType" with a blank line after it, in map iteration order; an
     * empty map leaves the text blank.
     */
    private void updateLoggerForAdCache(Map<String, String> cacheStatus) {
        tvInfo.setText("");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : cacheStatus.entrySet()) {
            builder.append(entry.getValue());
            builder.append("  ");
            builder.append(entry.getKey());
            builder.append("\n\n");
        }
        tvInfo.append(builder.toString());
    }

    private void changeButton(int newButtonId) {
        //noinspection ConstantConditions
        mButtons.get(mSelectButton).setBackgroundColor(Color.WHITE);
        mButtons.get(mSelectButton).setTextColor(Color.BLACK);
        mSelectButton = newButtonId;
        mButtons.get(mSelectButton).setBackgroundColor(Color.parseColor("#2095F2"));
        mButtons.get(mSelectButton).setTextColor(Color.WHITE);
    }


    private void updateLoggerCall() {
        // Reading is asynchronous. On response the text is replaced with every stored line, each
        // followed by a blank line; on failure it shows the error text.
        mLogStorageImpl.readLog(new ILogStorage.LogReadListener() {
            @Override
            public void onResponse(List<String> logs) {
                tvInfo.setText("");
                StringBuilder builder = new StringBuilder();
                for (String log : logs) {
                    builder.append(log);
                    builder.append("\n\n");
                }
                tvInfo.append(builder.toString());
            }

            @Override
            public void onFailed(String errorInfo) {
                tvInfo.setText(errorInfo);
            }

            @Override
            public void onReading() {

            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The window is attached only once; later calls only change visibility, so addView is
        // never called twice for the same view.
        if (isFirstShow) {
            mWindowManager.addView(infoLayout, mLayoutParams);
            isFirstShow = false;
        }
        // Clears the output on every show. The selected tab stays highlighted, but its content
        // comes back only when a tab is clicked or a matching update arrives.
        if (tvInfo != null)
            tvInfo.setText("");
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        // INVISIBLE keeps the window attached, so a later show does not call addView again.
        infoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // removeView runs only while the window is attached, and resetting the flag lets the next
        // show attach it again.
        if (!isFirstShow) {
            isFirstShow = true;
            mWindowManager.removeView(infoLayout);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Log storage is released after the superclass teardown; this class never recreates it.
        mLogStorageImpl.destroy();
    }

    @Override
    public boolean isShowing() {
        // Reports only the visibility flag set by show and hide, not whether the window is
        // currently attached.
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isControlLifeBySelf() {
        return true;
    }
}
