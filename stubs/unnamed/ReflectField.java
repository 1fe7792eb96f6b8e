package unnamed;

import java.lang.reflect.Field;

/** Stand-in for Play Core's reflective field handle: reads and writes one field of one object. */
public final class ReflectField {
    private final Object target;
    private final Field field;

    public ReflectField(Object target, Field field) {
        this.target = target;
        this.field = field;
    }

    public Object get() {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
