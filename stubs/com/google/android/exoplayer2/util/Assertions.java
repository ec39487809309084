package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer's Assertions: argument and state checks.
 */
public final class Assertions {
    private Assertions() {
    }

    /** Throws IllegalArgumentException when expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalStateException when expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
