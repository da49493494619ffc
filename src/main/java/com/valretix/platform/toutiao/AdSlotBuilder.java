/*
 * Collects ad request parameters in plain fields through chained setters, and `getAdSlot` turns
 * them into the SDK's AdSlot. It does this by loading the SDK's nested Builder class by name and
 * calling its setters reflectively, so no SDK type is referenced at compile time. Code id, image
 * size, deep link flag and user id are passed on every build. The other values are passed only
 * when they differ from their defaults.
 */
package com.valretix.platform.toutiao;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射构建AdSlot，不显式引用SDK中的类
 */
public class AdSlotBuilder {

    /**
     * Forwarded unchanged to the SDK's `setOrientation`. The field default 0 means none was
     * chosen, and then the call is skipped.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private String codeId = null;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean supportDeepLink = true;
    /**
     * -1 means "not set": `getAdSlot` calls `setAdCount` only when `adCount` differs from -1, so
     * `setAdCount(-1)` is the same as never calling it.
     */
    private int adCount = -1;
    private String rewardName = null;
    /**
     * Same -1 rule as `adCount`, so an amount of 0 is still forwarded.
     */
    private int rewardAmount = -1;
    /**
     * Unlike the other strings, `userID` starts non-null, and `setUserID` is invoked on every
     * build even if it was never set.
     */
    private String userID = "";
    private int orientation = 0;//VERTICAL or HORIZONTAL
    private String mediaExtra = null;


    public AdSlotBuilder setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public AdSlotBuilder setImageAcceptedSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        return this;
    }

    public AdSlotBuilder setSupportDeepLink(boolean supportDeepLink) {
        this.supportDeepLink = supportDeepLink;
        return this;
    }

    public AdSlotBuilder setAdCount(int adCount) {
        this.adCount = adCount;
        return this;
    }

    public AdSlotBuilder setRewardName(String rewardName) {
        this.rewardName = rewardName;
        return this;
    }

    public AdSlotBuilder setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }

    public AdSlotBuilder setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    /**
     * 用于视频广告是横屏or竖屏
     * {@link #VERTICAL}
     * {@link #HORIZONTAL}
     */
    public AdSlotBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * 用于平台透传
     */
    public AdSlotBuilder setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
        return this;
    }


    Object getAdSlot() {
        // For example, `setImageAcceptedSize(640, 0)` or an empty `codeId` makes this log and
        // return null before any reflection. Negative sizes pass this check.
        if (codeId == null || codeId.equals("") || imageWidth == 0 || imageHeight == 0) {
            LogUtil.e("Illegal parameters : codeId or imageAcceptedSize ");
            return null;
        }
        try {
            Class<?> adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot$Builder");
            // `newInstance` needs an accessible no-arg constructor on the builder. Without one,
            // `InstantiationException` or `IllegalAccessException` is caught below.
            Object builder = adSlotBuilderClass.newInstance();

            Method m = adSlotBuilderClass.getMethod("setCodeId", String.class);
            m.invoke(builder, codeId);
            m = adSlotBuilderClass.getMethod("setImageAcceptedSize", int.class, int.class);
            m.invoke(builder, imageWidth, imageHeight);
            m = adSlotBuilderClass.getMethod("setSupportDeepLink", boolean.class);
            m.invoke(builder, supportDeepLink);
            m = adSlotBuilderClass.getMethod("setUserID", String.class);
            m.invoke(builder, userID);

            // Optional setters are looked up only when their value is set, so a builder class
            // without, say, `setMediaExtra` still works until that value is used.
            if (adCount != -1) {
                m = adSlotBuilderClass.getMethod("setAdCount", int.class);
                m.invoke(builder, adCount);
            }
            if (rewardName != null) {
                m = adSlotBuilderClass.getMethod("setRewardName", String.class);
                m.invoke(builder, rewardName);
            }
            if (rewardAmount != -1) {
                m = adSlotBuilderClass.getMethod("setRewardAmount", int.class);
                m.invoke(builder, rewardAmount);
            }
            if (orientation != 0) {
                m = adSlotBuilderClass.getMethod("setOrientation", int.class);
                m.invoke(builder, orientation);
            }
            if (mediaExtra != null) {
                m = adSlotBuilderClass.getMethod("setMediaExtra", String.class);
                m.invoke(builder, mediaExtra);
            }

            m = adSlotBuilderClass.getMethod("build");
            // The built AdSlot is returned as Object. `ToutiaoPlugin` hands it back to the SDK
            // load methods by reflection.
            return m.invoke(builder);
        } catch (ClassNotFoundException e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Reached only after a caught reflection exception, so callers get the same null as for
        // invalid parameters.
        return null;
    }


}
