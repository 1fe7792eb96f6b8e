/*
 * Tests PersistentMap, whose put returns a new map and leaves the map it was called on unchanged,
 * and ProtoRecord, which its PARSER reads from protobuf wire bytes and writeTo writes back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;

import org.junit.Test;

/** The kotlin-reflect copies: the persistent map and the constructor proto record. */
public class KotlinReflectCopiesTest {
    @Test
    @SuppressWarnings("unchecked")
    public void persistentMapPutLeavesTheOldMapAndReplacesKeysInACollidingBucket() {
        // "Aa" and "BB" have the same hash code, so they share one bucket.
        PersistentMap<String, Integer> one = ((PersistentMap<String, Integer>) (PersistentMap<?, ?>) PersistentMap.EMPTY).put("Aa", 1);
        PersistentMap<String, Integer> two = one.put("BB", 2);
        // Putting a key that is already there keeps the size at 2, so "Aa" is replaced inside its
        // bucket instead of added to it.
        PersistentMap<String, Integer> replaced = two.put("Aa", 3);
        assertEquals(1, one.size);
        assertEquals(2, two.size);
        assertEquals(2, replaced.size);
        // root.branch is looked up by the key's hash code, and the chain found there must start
        // with "Aa" holding 3.
        ChainNode<KeyValuePair<String, Integer>> bucket = replaced.root.branch.get("Aa".hashCode());
        assertEquals("Aa", bucket.head.key);
        assertEquals(Integer.valueOf(3), bucket.head.value);
        // The first map still reads 1, so the replace did not change the chain that the older map
        // holds.
        assertEquals(Integer.valueOf(1), one.root.branch.get("Aa".hashCode()).head.value);
    }

    @Test
    public void protoRecordReadsPackedAndSingleCodesAndWritesThemOneTagEach() throws Exception {
        // The input gives the codes both as a packed run and as single entries, and parsing must
        // join them in order into one list.
        byte[] input = {8, 7, (byte) 0xF8, 1, 5, (byte) 0xFA, 1, 2, 3, 4, (byte) 0xF8, 1, 9};
        ProtoRecord record = ProtoRecord.PARSER.parseFrom(new ByteArrayInputStream(input), ExtensionRegistryLite.getEmptyRegistry());
        assertEquals(7, record.version_);
        assertEquals(Arrays.asList(5, 3, 4, 9), record.codes_);
        // writeTo gives every code its own tag instead of packing them.
        byte[] expected = {8, 7, (byte) 0xF8, 1, 5, (byte) 0xF8, 1, 3, (byte) 0xF8, 1, 4, (byte) 0xF8, 1, 9};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream coded = CodedOutputStream.newInstance(out, 64);
        record.writeTo(coded);
        coded.flush();
        assertArrayEquals(expected, out.toByteArray());
    }
}
