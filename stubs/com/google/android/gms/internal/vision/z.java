package com.google.android.gms.internal.vision;

/** Stand-in for a play-services-vision internal (obfuscated z, not in the served vision 19.0.0) that PackCompletionTask only keeps. */
public class z {
}
