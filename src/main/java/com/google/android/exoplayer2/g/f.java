package com.google.android.exoplayer2.g;

/**
 * A decoder that hands out input buffers, takes them back filled, and hands out decoded output
 * buffers.
 */
public interface f {
    /** The decoder's name. */
    String a();

    /** Sets the playback position that decoded output may reach. */
    void a(long positionUs);

    /** Queues an input buffer that b() handed out. */
    void a(Object inputBuffer);

    /** An empty input buffer to fill, or null when none is free. */
    Object b();

    /** A decoded output buffer, or null when none is ready. */
    Object c();

    /** Flushes the decoder: queued and handed-out inputs are dropped. */
    void d();

    /** Releases the decoder. */
    void e();
}
