package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer's SubtitleOutputBuffer: an output buffer of the decoder, with the decoded
 * subtitle for the time timeUs, an offset, and its flags (4 end of stream). Its holder gives it
 * back with release().
 */
public abstract class SubtitleOutputBuffer {
    /** The time of the decoded input, in microseconds. */
    public long timeUs;
    public Subtitle subtitle;
    public long subsampleOffsetUs;
    private int flags;

    /** Clears the buffer. */
    public void clear() {
        timeUs = 0;
        subtitle = null;
        subsampleOffsetUs = 0;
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

    /** Sets the content: the time, the decoded subtitle and the offset. */
    public void setContent(long timeUs, Subtitle subtitle, long subsampleOffsetUs) {
        this.timeUs = timeUs;
        this.subtitle = subtitle;
        this.subsampleOffsetUs = subsampleOffsetUs;
    }

    /** Gives the buffer back to the decoder that handed it out. */
    public abstract void release();
}
