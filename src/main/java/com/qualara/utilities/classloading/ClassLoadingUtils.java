package com.qualara.utilities.classloading;

/**
 * Creates objects from class names.
 */
public final class ClassLoadingUtils {

    private ClassLoadingUtils() {
    }

    /**
     * Loads the class by name (through this class's loader) and creates it with its no-argument
     * constructor.
     *
     * @throws IllegalArgumentException if the class cannot be loaded or created, or is not a type
     */
    public static <T> T makeInstance(Class<T> type, String className) {
        try {
            Class<?> cls = Class.forName(className, true, ClassLoadingUtils.class.getClassLoader());
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /** As {@link #makeInstance(Class, String)}, loading through the given class loader. */
    public static <T> T makeInstance(Class<T> type, ClassLoader loader, String className) {
        try {
            Class<?> cls = Class.forName(className, true, loader);
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /** Creates the class with its no-argument constructor. */
    public static <T> T makeInstance(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }
}
