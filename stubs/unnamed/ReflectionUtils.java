package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Stand-in for Play Core's reflection helpers: fields and methods found up the class hierarchy. */
public final class ReflectionUtils {
    public static Field findField(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("No field " + name + " in " + target.getClass().getName());
    }

    public static ReflectField field(Object target, String name, Class<?> type) {
        return new ReflectField(target, findField(target, name));
    }

    public static <R> R invokeWithOneArg(Object target, String name, Class<R> returnType, Class<?> argType, Object arg) {
        return invoke(target, name, returnType, new Class<?>[]{argType}, arg);
    }

    public static <R> R invokeWithThreeArgs(Object target, String name, Class<R> returnType, Class<?> type1, Object arg1,
                                            Class<?> type2, Object arg2, Class<?> type3, Object arg3) {
        return invoke(target, name, returnType, new Class<?>[]{type1, type2, type3}, arg1, arg2, arg3);
    }

    private static <R> R invoke(Object target, String name, Class<R> returnType, Class<?>[] types, Object... args) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return returnType.cast(method.invoke(target, args));
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
    }
}
