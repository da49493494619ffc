/*
 * Checks that ProxyInvokeHandler forwards calls made on an interface proxy to a target object by
 * method name, even though the target does not implement the interface. A method the target lacks
 * returns null rather than throwing.
 */
package com.valretix.platform.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProxyInvokeHandlerTest {

    public interface Greeter {
        String hello(String name);

        String bye();
    }

    /** Declares hello by name only; it does not implement Greeter. */
    public static class Impl {
        public String hello(String name) {
            return "hello " + name;
        }
    }

    @Test
    public void forwardsByNameAndReturnsNullWhereUndeclared() {
        // Impl declares only hello, so bye has no matching method on the target.
        Greeter greeter = (Greeter) ProxyInvokeHandler.newProxyInstance(new Class<?>[]{Greeter.class},
                new ProxyInvokeHandler(new Impl()));
        assertEquals("hello a", greeter.hello("a"));
        // The unmatched method yields null instead of an exception.
        assertNull(greeter.bye());
    }
}
