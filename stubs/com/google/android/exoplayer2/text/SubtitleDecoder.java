package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer's SubtitleDecoder, with only the members that CeaDecoder implements (the
 * ExoPlayer versions served here have no Comparable SubtitleInputBuffer, which CeaDecoder's TreeSet
 * needs): a decoder that hands out input buffers, takes them back filled, and hands out decoded
 * output buffers.
 */
public interface SubtitleDecoder {
    /** The decoder's name. */
    String getName();

    /** Sets the playback position that decoded output may reach. */
    void setPositionUs(long positionUs);

    /** Queues an input buffer that dequeueInputBuffer() handed out. */
    void queueInputBuffer(SubtitleInputBuffer inputBuffer);

    /** An empty input buffer to fill, or null when none is free. */
    SubtitleInputBuffer dequeueInputBuffer();

    /** A decoded output buffer, or null when none is ready. */
    SubtitleOutputBuffer dequeueOutputBuffer();

    /** Flushes the decoder: queued and handed-out inputs are dropped. */
    void flush();

    /** Releases the decoder. */
    void release();
}
