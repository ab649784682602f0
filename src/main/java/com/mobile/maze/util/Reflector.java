/*
 * Invokes a public method by name through reflection, looking it up on the target's runtime class
 * with the given parameter types.
 */
package com.mobile.maze.util;

import java.lang.reflect.Method;

/**
 * Calls methods that the SDK hides from the compiler.
 */
public class Reflector {

    /**
     * Calls the public method of that name that takes no arguments; args is null or empty.
     */
    public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        return invokeMethod(target, name, new Class[0], args);
    }

    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args)
            throws Exception {
        Method method = target.getClass().getMethod(name, types);
        // Failures of the lookup and of the call propagate; an exception thrown inside the method
        // itself arrives wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }
}
