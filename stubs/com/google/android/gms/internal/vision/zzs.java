package com.google.android.gms.internal.vision;

/** Stand-in for vision-common's frame metadata parcelable (not in the served vision 19.0.0): width, height, id, timestamp, rotation. */
public class zzs {
    public final int width;
    public final int height;
    public final int id;
    public final long timestampMillis;
    public final int rotation;

    public zzs(int width, int height, int id, long timestampMillis, int rotation) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.timestampMillis = timestampMillis;
        this.rotation = rotation;
    }
}
