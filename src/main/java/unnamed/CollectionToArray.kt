/*
 * Copies a collection's elements into an array, in an untyped form and a form that fills or
 * mirrors a caller-supplied array. Both methods size a buffer from collection.size, then fill it
 * from the iterator. They enlarge the buffer when iteration yields more elements than size
 * promised and trim it when it yields fewer, so the result matches what iteration actually
 * produced. Empty input returns the shared EMPTY_ARRAY or the caller's array.
 */
package unnamed

public object ArrayWrapper {

    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

    @JvmStatic
    public fun collectionToArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val it = collection.iterator()
            if (it.hasNext()) {
                var r: Array<Any?> = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    r[i++] = it.next()
                    if (i >= r.size) {
                        if (!it.hasNext()) return r
                        // The collection grew while iterating: enlarge the buffer by about half.
                        var newSize = i * 3 + 1 ushr 1
                        // A size that did not grow is capped at Int.MAX_VALUE - 2, and a buffer
                        // already at that cap cannot grow, so OutOfMemoryError is thrown.
                        if (newSize <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        r = r.copyOf(newSize)
                    } else if (!it.hasNext()) {
                        // The collection shrank while iterating: trim the unused tail.
                        return r.copyOf(i)
                    }
                }
            }
        }
        // Reached when size is 0 or the iterator yields nothing despite a nonzero size.
        return EMPTY_ARRAY
    }

    @JvmStatic
    public fun collectionToTypedArray(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val it = collection.iterator()
            if (it.hasNext()) {
                // The caller's array is reused when it can hold size elements, for example length
                // 5 for 3 elements. Otherwise a new array with the same component type is created
                // reflectively, so the result keeps the caller's runtime array type.
                @Suppress("UNCHECKED_CAST")
                var r: Array<Any?> = if (size <= a.size) a else java.lang.reflect.Array.newInstance(
                    a.javaClass.componentType,
                    size
                ) as Array<Any?>
                var i = 0
                while (true) {
                    r[i++] = it.next()
                    if (i >= r.size) {
                        if (!it.hasNext()) return r
                        // The collection grew while iterating: enlarge the buffer by about half.
                        var newSize = i * 3 + 1 ushr 1
                        if (newSize <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        r = r.copyOf(newSize)
                    } else if (!it.hasNext()) {
                        // Only the reused caller array gets a terminator; a freshly allocated
                        // buffer is trimmed to exactly i elements instead.
                        if (r === a) {
                            // Mark the end of the elements in the caller's larger array.
                            a[i] = null
                            return a
                        }
                        return r.copyOf(i)
                    }
                }
            }
        }
        // For an empty collection, a null in slot 0 marks that no elements were written, and a
        // zero-length array is returned untouched.
        if (a.size > 0) a[0] = null
        return a
    }
}
