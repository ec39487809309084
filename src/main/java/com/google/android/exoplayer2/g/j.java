package com.google.android.exoplayer2.g;

/**
 * An output buffer of the decoder: the decoded result e_2 for the time f, an offset, and its flags
 * (4 end of stream). Its holder gives it back with release().
 */
public abstract class j {
    /** The time of the decoded input, in microseconds. */
    public long f;
    public e_2 g;
    public long h;
    private int flags;

    /** Clears the buffer. */
    public void a() {
        f = 0;
        g = null;
        h = 0;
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

    /** Sets the content: the time, the decoded result and the offset. */
    public void a(long time, e_2 result, long offset) {
        f = time;
        g = result;
        h = offset;
    }

    /** Gives the buffer back to the decoder that handed it out. */
    public abstract void release();
}
