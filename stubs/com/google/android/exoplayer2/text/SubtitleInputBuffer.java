package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer's SubtitleInputBuffer: an input buffer of the decoder, with its time
 * timeUs and its flags (4 end of stream, 0x80000000 decode only). Buffers are ordered by timeUs.
 */
public class SubtitleInputBuffer implements Comparable<SubtitleInputBuffer> {
    /** The buffer's time in microseconds. */
    public long timeUs;
    private int flags;

    /** Clears the buffer. */
    public void clear() {
        timeUs = 0;
        flags = 0;
    }

    /** Adds a flag. */
    public void addFlag(int flag) {
        flags |= flag;
    }

    /** Whether it is the end of the stream. */
    public boolean isEndOfStream() {
        return (flags & 4) != 0;
    }

    /** Whether it is to be decoded only, without giving output. */
    public boolean isDecodeOnly() {
        return (flags & 0x80000000) != 0;
    }

    @Override
    public int compareTo(SubtitleInputBuffer other) {
        return Long.compare(timeUs, other.timeUs);
    }
}
