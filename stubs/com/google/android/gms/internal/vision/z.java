package com.google.android.gms.internal.vision;

/** Stand-in for a play-services-vision internal (obfuscated z) that the first commit only passes around. */
public class z {
}
