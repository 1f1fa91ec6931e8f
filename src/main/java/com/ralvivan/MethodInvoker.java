/*
 * Calls a public method on whatever object is passed in, found by reflection through its name and
 * parameter types, if that object's class has it with a compatible return type. invokeChecked and
 * invokeUnchecked treat a missing method as a null result, while invokeRequired and invokeOrThrow
 * treat it as an AssertionError. The unchecked forms rethrow a RuntimeException thrown by the
 * target and wrap any other throwable in an AssertionError.
 */
package com.ralvivan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class MethodInvoker<T> {
    /**
     * Null accepts any return type; otherwise the found method's return type must be assignable to
     * it.
     */
    private final Class<?> returnType;
    private final String methodName;
    private final Class[] parameterTypes;

    MethodInvoker(Class<?> returnType, String methodName, Class... parameterTypes) {
        this.returnType = returnType;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public boolean hasMethod(T target) {
        // The lookup is repeated on every call; nothing is cached.
        return this.findMethod(target.getClass()) != null;
    }

    public Object invokeChecked(T target, Object... parameters) throws InvocationTargetException {
        Method method = this.findMethod(target.getClass());
        if(method == null) {
            return null;
        } else {
            try {
                return method.invoke(target, parameters);
            } catch (IllegalAccessException e) {
                // An access failure is reported the same way as a missing method, as null.
                return null;
            }
        }
    }

    public Object invokeUnchecked(T target, Object... parameters) {
        try {
            return this.invokeChecked(target, parameters);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if(cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            } else {
                // Checked exceptions and Errors from the target end up here, kept as the cause.
                AssertionError ae = new AssertionError("Unexpected exception");
                ae.initCause(cause);
                throw ae;
            }
        }
    }

    public Object invokeOrThrow(T target, Object... parameters) {
        try {
            return this.invokeRequired(target, parameters);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if(cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            } else {
                AssertionError ae = new AssertionError("Unexpected exception");
                ae.initCause(cause);
                throw ae;
            }
        }
    }

    public Object invokeRequired(T target, Object... parameters) throws InvocationTargetException {
        Method method = this.findMethod(target.getClass());
        if(method == null) {
            throw new AssertionError("Method " + this.methodName + " not supported for object " + target);
        } else {
            try {
                return method.invoke(target, parameters);
            } catch (IllegalAccessException e) {
                AssertionError ae = new AssertionError("Unexpectedly could not call: " + method);
                ae.initCause(e);
                throw ae;
            }
        }
    }

    private Method findMethod(Class<?> clazz) {
        // A null name means no method is ever found, so the optional calls return null and the
        // required ones fail.
        if(this.methodName == null) {
            return null;
        } else {
            Method method = lookupPublicMethod(clazz, this.methodName, this.parameterTypes);
            if(method != null && (this.returnType == null || this.returnType.isAssignableFrom(method.getReturnType()))) {
                return method;
            } else {
                return null;
            }
        }
    }

    private static Method lookupPublicMethod(Class<?> target, String methodName, Class[] paramTypes) {
        Method method;
        try {
            method = target.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
        // getMethod also returns inherited public methods; for example, the name "toString" with
        // no parameters finds Object's toString.
        return Modifier.isPublic(method.getModifiers())?method:null;
    }


}
