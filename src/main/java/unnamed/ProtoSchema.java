/*
 * Declares, for a message type T and a builder type B, the operations subclasses supply: merging,
 * sizing, hashing, conversion, writing and merging through a ProtoWriter, and building.
 */
package unnamed;

import com.google.android.gms.internal.clearcut.zzbn;

public abstract class ProtoSchema<T, B> {
    public abstract T mergeMessages(T t, T t2);
    public abstract int getSerializedSize(T t);
    public abstract int getHashCode(T t);
    public abstract T fromObject(Object obj);
    public abstract void setToMessage(Object obj, T t);
    public abstract void writeTo(T t, ProtoWriter writer) throws zzbn.zzc;
    public abstract void mergeFrom(T t, ProtoWriter writer) throws zzbn.zzc;
    public abstract void makeImmutable(Object obj);

    public abstract B newBuilder();
    public abstract void putLongField(B b, int i, long j);
}
