package com.google.android.exoplayer2.text.cea;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;

import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Buffer pool: ten input buffers start in availableInputBuffers and two outputs start in
 * availableOutputBuffers. Queued inputs wait in queuedInputBuffers, which keeps them in the
 * inputs' natural order.
 */
abstract class CeaDecoder implements SubtitleDecoder {
    private static final int NUM_INPUT_BUFFERS = 10;
    private static final int NUM_OUTPUT_BUFFERS = 2;
    private SubtitleInputBuffer dequeuedInputBuffer;
    private long playbackPositionUs;
    private final LinkedList<SubtitleInputBuffer> availableInputBuffers = new LinkedList<>();
    private final LinkedList<SubtitleOutputBuffer> availableOutputBuffers = new LinkedList<>();
    private final TreeSet<SubtitleInputBuffer> queuedInputBuffers = new TreeSet<>();

    protected abstract void decode(SubtitleInputBuffer inputBuffer);

    protected abstract boolean isNewSubtitleDataAvailable();

    protected abstract Subtitle createSubtitle();

    public CeaDecoder() {
        // These are the only buffers ever handed out. Once availableOutputBuffers is empty,
        // dequeueOutputBuffer() returns null, and once availableInputBuffers is empty,
        // dequeueInputBuffer() returns null.
        for (int inputCount = 0; inputCount < NUM_INPUT_BUFFERS; inputCount++) {
            this.availableInputBuffers.add(new SubtitleInputBuffer());
        }
        for (int outputCount = 0; outputCount < NUM_OUTPUT_BUFFERS; outputCount++) {
            this.availableOutputBuffers.add(new CeaOutputBuffer(this));
        }
    }

    private void releaseInputBuffer(SubtitleInputBuffer inputBuffer) {
        // Every input taken off queuedInputBuffers or dequeuedInputBuffer passes through here: it
        // is cleared and goes back to availableInputBuffers.
        inputBuffer.clear();
        this.availableInputBuffers.add(inputBuffer);
    }

    @Override
    public abstract String getName();

    @Override
    public void setPositionUs(long positionUs) {
        // The cutoff that dequeueOutputBuffer() uses: only queued inputs whose timeUs is at most
        // playbackPositionUs are released.
        this.playbackPositionUs = positionUs;
    }

    protected void releaseOutputBuffer(SubtitleOutputBuffer buffer) {
        buffer.clear();
        this.availableOutputBuffers.add(buffer);
    }

    @Override
    public void queueInputBuffer(SubtitleInputBuffer buffer) {
        // Only the buffer last handed out by dequeueInputBuffer() may be queued. Clearing
        // dequeuedInputBuffer lets dequeueInputBuffer() hand out another.
        Assertions.checkArgument(buffer != null);
        Assertions.checkArgument(buffer == this.dequeuedInputBuffer);
        this.queuedInputBuffers.add(buffer);
        this.dequeuedInputBuffer = null;
    }

    @Override
    public void flush() {
        // Returns all queued inputs and any outstanding one to availableInputBuffers. Outputs
        // already handed out stay with the caller.
        this.playbackPositionUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            releaseInputBuffer(this.queuedInputBuffers.pollFirst());
        }
        SubtitleInputBuffer inputBuffer = this.dequeuedInputBuffer;
        if (inputBuffer != null) {
            releaseInputBuffer(inputBuffer);
            this.dequeuedInputBuffer = null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Example: with playbackPositionUs = 5 and queued timeUs values 3, 4 and 9, only 3 and 4
        // are considered. One call may consume several inputs when isNewSubtitleDataAvailable()
        // is false or isDecodeOnly() is true.
        while (!this.queuedInputBuffers.isEmpty()
                && this.queuedInputBuffers.first().timeUs <= this.playbackPositionUs) {
            SubtitleInputBuffer inputBuffer = this.queuedInputBuffers.pollFirst();
            if (inputBuffer.isEndOfStream()) {
                SubtitleOutputBuffer outputBuffer = this.availableOutputBuffers.pollFirst();
                // Checked before decode(inputBuffer), so this input gets no decoding.
                outputBuffer.addFlag(4);
                releaseInputBuffer(inputBuffer);
                return outputBuffer;
            }
            decode(inputBuffer);
            if (isNewSubtitleDataAvailable()) {
                Subtitle subtitle = createSubtitle();
                if (!inputBuffer.isDecodeOnly()) {
                    SubtitleOutputBuffer outputBuffer = this.availableOutputBuffers.pollFirst();
                    outputBuffer.setContent(inputBuffer.timeUs, subtitle, 0L);
                    releaseInputBuffer(inputBuffer);
                    return outputBuffer;
                }
            }
            releaseInputBuffer(inputBuffer);
        }
        return null;
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input may be out at a time. Call queueInputBuffer() or flush() before calling
        // dequeueInputBuffer() again.
        Assertions.checkState(this.dequeuedInputBuffer == null);
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        this.dequeuedInputBuffer = this.availableInputBuffers.pollFirst();
        return this.dequeuedInputBuffer;
    }
}
