package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

/** Stand-in for Play Core's array-field helper: setElements writes the elements as the field's new array. */
public final class ArrayFieldSetter<T> {
    private final Object target;
    private final Field field;
    private final Class<T> elementType;

    public ArrayFieldSetter(Object target, Field field, Class<T> elementType) {
        this.target = target;
        this.field = field;
        this.elementType = elementType;
    }

    /**
     * Builds a fresh elementType array from the collection, in iteration order, and assigns it to
     * target's field.
     */
    public void setElements(Collection<?> elements) {
        Object array = Array.newInstance(elementType, elements.size());
        int i = 0;
        for (Object element : elements) {
            Array.set(array, i++, element);
        }
        try {
            field.set(target, array);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
