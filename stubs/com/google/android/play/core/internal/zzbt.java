package com.google.android.play.core.internal;

/** Stand-in for Play Core's split-install failure (obfuscated zzbt), not in the served Play Core. */
public class zzbt extends RuntimeException {
    public zzbt(String message) {
        super(message);
    }
}
