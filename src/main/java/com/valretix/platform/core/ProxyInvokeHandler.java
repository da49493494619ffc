package com.valretix.platform.core;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A proxy class to invoke method on the implementation object
 */
public class ProxyInvokeHandler implements InvocationHandler {

    private static final String TAG = "ValretixAds_" + ProxyInvokeHandler.class.getSimpleName();

    private Object mImplProxy;

    /**
     * Create a dynamic proxy instance.
     *
     * @param interfaces the interfaces for the proxy to implement
     * @param handler    the invocation handler for dynamic proxy
     */
    public static Object newProxyInstance(Class<?>[] interfaces, InvocationHandler handler) {
        // The proxy is defined in this class's loader, so every interface passed in must be
        // visible to that loader.
        return Proxy.newProxyInstance(ProxyInvokeHandler.class.getClassLoader(), interfaces, handler);
    }

    public ProxyInvokeHandler(Object impl) {
        mImplProxy = impl;
    }

    /**
     * Forwards each call by name and parameter types to a method declared directly on the target's
     * class, so inherited methods are not found. On any failure, including an exception thrown by
     * the target, the error is printed and null is returned. For a primitive return type, the
     * proxy then throws NullPointerException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.d(TAG, "proxy invoke method #" + method.getName());

        try {
            Method methodProxy = mImplProxy.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
            return methodProxy.invoke(mImplProxy, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
