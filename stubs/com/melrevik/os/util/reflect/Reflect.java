package com.melrevik.os.util.reflect;

import java.lang.reflect.Field;

/**
 * Stand-in for the framework's reflection helper: reads and writes a declared field of an object
 * or of its superclasses, whatever its access.
 */
public class Reflect {

    public static Object getField(Object target, String name)
            throws IllegalAccessException, ReflectIllegalArgumentsException {
        return findField(target, name).get(target);
    }

    public static void setField(Object target, String name, Object value)
            throws IllegalAccessException, ReflectIllegalArgumentsException {
        findField(target, name).set(target, value);
    }

    private static Field findField(Object target, String name) throws ReflectIllegalArgumentsException {
        if (target == null || name == null) {
            throw new ReflectIllegalArgumentsException("target and field name must not be null");
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new ReflectIllegalArgumentsException("no field " + name + " in " + target.getClass().getName());
    }
}
