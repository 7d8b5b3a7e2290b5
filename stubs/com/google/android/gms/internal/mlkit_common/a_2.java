/*
 * Stand-in for a helper that the minifier merged into an ML Kit library class, which cannot be had
 * here. What it returned is not known: the stand-in has nothing to give.
 */
package com.google.android.gms.internal.mlkit_common;

public final class a_2 {
    public static Object i() {
        return null;
    }
}
