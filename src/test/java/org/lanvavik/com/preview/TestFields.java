/*
 * get and set share find, which searches the object's own class first and then each superclass for
 * a declared field of that name.
 */
package org.lanvavik.com.preview;

import java.lang.reflect.Field;

/**
 * Reads and writes private fields, for tests that look inside what the app keeps to itself.
 */
public final class TestFields {

    public static Object get(Object owner, String name) throws Exception {
        return find(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        find(owner, name).set(owner, value);
    }

    private static Field find(Object owner, String name) throws NoSuchFieldException {
        // The first class declaring the name wins, so a subclass field hides one of the same name
        // above it; primitives come back boxed from get and must be passed boxed to set.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }
}
