package com.google.android.exoplayer2.g;

/**
 * An input buffer of the decoder: its time f and its flags (4 end of stream, 0x80000000 decode
 * only). Buffers are ordered by f.
 */
public class i implements Comparable<i> {
    /** The buffer's time in microseconds. */
    public long f;
    private int flags;

    /** Clears the buffer. */
    public void a() {
        f = 0;
        flags = 0;
    }

    /** Adds a flag. */
    public void b(int flag) {
        flags |= flag;
    }

    /** Whether it is the end of the stream. */
    public boolean c() {
        return (flags & 4) != 0;
    }

    /** Whether it is to be decoded only, without giving output. */
    public boolean l_() {
        return (flags & 0x80000000) != 0;
    }

    @Override
    public int compareTo(i other) {
        return Long.compare(f, other.f);
    }
}
