package com.ralvivan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnumLookup {
    
    /**
     * Given an integer, finds the corresponding {@link ProtoEnum} value. This
     * method calls the static method 'findByValue(int)' of the given
     * {@link ProtoEnum} class.
     * 
     * @param enumClass
     *            The class of the {@link ProtoEnum} enum value to search for
     * @param num
     *            The integer value to find
     * @return The corresponding {@link ProtoEnum} enum value, or null if the
     *         lookup fails
     */
    public static ProtoEnum fromValue(Class<? extends ProtoEnum> enumClass, int num) {
        try {
            // The method is found by reflection, so the enum class must declare a public
            // findByValue(int). It is invoked with a null receiver, so it must be static.
            Method method = enumClass.getMethod("findByValue", int.class);
            // Whatever findByValue returns, including null for an unknown number, is passed
            // straight on.
            return (ProtoEnum) method.invoke(null, num);
        }
        catch (NoSuchMethodException e) {
            // lookup failed, fall through to null
        }
        catch (IllegalAccessException e) {
            // lookup failed, fall through to null
        }
        catch (InvocationTargetException e) {
            // lookup failed, fall through to null
        }
        // Missing methods, access errors and exceptions thrown inside findByValue all end up as
        // null, so callers cannot tell them apart from an unknown value.
        return null;
    }
}
