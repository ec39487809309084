package com.google.android.exoplayer2.j;

/**
 * Argument and state checks.
 */
public final class a_2 {
    private a_2() {
    }

    /** Throws IllegalArgumentException when expression is false. */
    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalStateException when expression is false. */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
