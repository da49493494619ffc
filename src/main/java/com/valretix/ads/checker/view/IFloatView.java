/*
 * Base class for floating views. show, hide, dismiss and destroy do nothing here, so subclasses
 * override those they support. They must also report whether they are showing and whether they
 * control their own lifecycle.
 */
package com.valretix.ads.checker.view;

/**
 * 悬浮窗基类，子类负责真正的添加、隐藏和移除
 */
public abstract class IFloatView {

    /**
     * 显示
     */
    public void show() {
    }

    /**
     * 隐藏
     */
    public void hide() {
    }

    /**
     * 移除
     */
    public void dismiss() {
    }

    /**
     * 释放资源
     */
    public void destroy() {
    }

    public abstract boolean isShowing();

    /**
     * 是否由自己控制生命周期
     */
    public abstract boolean isControlLifeBySelf();
}
