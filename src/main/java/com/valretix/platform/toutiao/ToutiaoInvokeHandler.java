/*
 * Bridges SDK listener interfaces to this program's listener objects. A dynamic proxy implementing
 * the SDK interface routes each callback to the public method of the same name on the wrapped
 * object, looked up by reflection at call time.
 */
package com.valretix.platform.toutiao;

import com.valretix.platform.core.ProxyInvokeHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

class ToutiaoInvokeHandler implements InvocationHandler {

    private Object mProxyImpl;

    static Object newProxyInstance(Class<?>[] interfaces, InvocationHandler h) {
        return Proxy.newProxyInstance(ProxyInvokeHandler.class.getClassLoader(),
                interfaces, h);
    }

    ToutiaoInvokeHandler(Object impl) {
        mProxyImpl = impl;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //广告加载回调统一按Object参数转发给proxyImpl中的同名方法，其余方法按原参数类型转发
        Method target;
        switch (method.getName()) {
            case "onInteractionAdLoad":
            case "onSplashAdLoad":
            case "onRewardVideoAdLoad":
                // The load callbacks are matched by name with an Object parameter, or a List for
                // `onFeedAdLoad`. Any other callback needs a public method with exactly the SDK's
                // parameter types, otherwise `getMethod` throws and the callback fails.
                target = mProxyImpl.getClass().getMethod(method.getName(), Object.class);
                break;
            case "onFeedAdLoad":
                target = mProxyImpl.getClass().getMethod(method.getName(), List.class);
                break;
            default:
                target = mProxyImpl.getClass().getMethod(method.getName(), method.getParameterTypes());
        }
        // The listener is often an anonymous class of another package, which the JVM won't invoke
        // without this.
        target.setAccessible(true);
        return target.invoke(mProxyImpl, args);
    }


}
