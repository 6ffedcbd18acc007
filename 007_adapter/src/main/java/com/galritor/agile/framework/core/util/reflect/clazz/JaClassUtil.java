package com.galritor.agile.framework.core.util.reflect.clazz;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JaClassUtil {

    private JaClassUtil() {
    }

    /**
     * Whether the class can be loaded.
     */
    public static boolean hashClass(String className) {
        try {
            Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * The interface as the class or one of its superclasses declares it, with its type arguments;
     * null when none declares it directly.
     */
    public static Type getGenericInterface(Class<?> clazz, Class<?> interfaceType) {
        for (Class<?> c = clazz; null != c; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
                if (interfaceType.equals(raw)) {
                    return type;
                }
            }
        }
        return null;
    }
}
