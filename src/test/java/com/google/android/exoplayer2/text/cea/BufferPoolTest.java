/*
 * Tests CeaDecoder's buffer handling through a subclass that only records decoded times. Inputs
 * are taken with dequeueInputBuffer, stamped and queued. setPositionUs decides which queued times
 * are due. dequeueOutputBuffer decodes due inputs earliest first and hands back at most one output
 * per call. The tests check when buffers return to the pool: after release, after decoding, and on
 * flush. They also check what the decoder rejects, and how end-of-stream and decode-only flags
 * change the outputs.
 */
package com.google.android.exoplayer2.text.cea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The buffer pool of CeaDecoder, driven through a minimal decoder: ten inputs, two outputs, queued
 * inputs released in time order up to the position.
 */
public class BufferPoolTest {
    /**
     * Passed as an input flag to mark a decode-only input; the test expects such an input to be
     * decoded but to yield no output.
     */
    private static final int DECODE_ONLY = 0x80000000;

    /** Records the time of every input it decodes; newData says whether decoding gave a result. */
    static class TestDecoder extends CeaDecoder {
        /**
         * Times of decoded inputs in decode order, which lets tests see whether inputs past the
         * position were left undecoded.
         */
        final List<Long> decoded = new ArrayList<>();
        /**
         * A single shared instance, so a test can check with assertSame that an output carries it.
         */
        final Subtitle result = new Subtitle() {};
        /**
         * Tests set this to false to check that decoding without new data yields no output.
         */
        boolean newData = true;

        @Override
        protected void decode(SubtitleInputBuffer inputBuffer) {
            decoded.add(inputBuffer.timeUs);
        }

        @Override
        protected boolean isNewSubtitleDataAvailable() {
            return newData;
        }

        @Override
        protected Subtitle createSubtitle() {
            return result;
        }

        @Override
        public String getName() {
            return "test";
        }
    }

    /**
     * Requires a free input. If the pool is empty, dequeue returns null and setting the time
     * throws.
     */
    private static SubtitleInputBuffer queue(CeaDecoder decoder, long time, int flags) {
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        input.timeUs = time;
        input.addFlag(flags);
        decoder.queueInputBuffer(input);
        return input;
    }

    /** Counts the free inputs by taking and queuing them all, then flushes them back. */
    private static int freeInputs(CeaDecoder decoder) {
        int count = 0;
        // Stops at the first null. With all ten free this takes ten, and the flush puts them back,
        // so the count leaves the pool as found.
        for (SubtitleInputBuffer input = decoder.dequeueInputBuffer(); input != null;
                input = decoder.dequeueInputBuffer()) {
            input.timeUs = 1000 + count++;
            decoder.queueInputBuffer(input);
        }
        decoder.flush();
        return count;
    }

    @Test
    public void decodesAnInputAndRecyclesTheOutput() {
        TestDecoder decoder = new TestDecoder();
        SubtitleDecoder asDecoder = decoder;
        SubtitleInputBuffer input = asDecoder.dequeueInputBuffer();
        input.timeUs = 3;
        asDecoder.queueInputBuffer(input);
        // Position 10 is past the input's time 3, so that input is due.
        asDecoder.setPositionUs(10L);
        SubtitleOutputBuffer output = asDecoder.dequeueOutputBuffer();
        assertEquals(3, output.timeUs);
        assertSame(decoder.result, output.subtitle);
        assertFalse(output.isEndOfStream());
        assertEquals(Arrays.asList(3L), decoder.decoded);
        // There was only one input, so nothing else is due.
        assertNull(asDecoder.dequeueOutputBuffer());
        output.release();
        // Releasing clears the output's subtitle reference.
        assertNull(output.subtitle);
    }

    @Test
    public void releasesInTimeOrderUpToThePosition() {
        TestDecoder decoder = new TestDecoder();
        // Queued out of order (9, 3, 4) to show that outputs come back sorted by time.
        queue(decoder, 9, 0);
        queue(decoder, 3, 0);
        queue(decoder, 4, 0);
        decoder.setPositionUs(5L);
        SubtitleOutputBuffer first = decoder.dequeueOutputBuffer();
        assertEquals(3, first.timeUs);
        first.release();
        SubtitleOutputBuffer second = decoder.dequeueOutputBuffer();
        assertEquals(4, second.timeUs);
        second.release();
        // Time 9 is past position 5, so it stays queued and is not decoded.
        assertNull(decoder.dequeueOutputBuffer());
        assertEquals(Arrays.asList(3L, 4L), decoder.decoded);
        decoder.setPositionUs(9L);
        // Position 9 equals the time, and an input at exactly the position counts as due.
        assertEquals(9, decoder.dequeueOutputBuffer().timeUs);
    }

    @Test
    public void endOfStreamGivesAFlaggedOutputWithoutDecoding() {
        TestDecoder decoder = new TestDecoder();
        // The first input carries flag 4; the assertions expect it back as an end-of-stream output
        // with no subtitle, and nothing decoded.
        queue(decoder, 1, 4);
        queue(decoder, 2, 0);
        decoder.setPositionUs(2L);
        SubtitleOutputBuffer output = decoder.dequeueOutputBuffer();
        assertTrue(output.isEndOfStream());
        assertNull(output.subtitle);
        assertTrue(decoder.decoded.isEmpty());
        // The other input stays queued.
        assertEquals(2, decoder.dequeueOutputBuffer().timeUs);
    }

    @Test
    public void decodeOnlyOrNoNewDataGivesNoOutput() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 1, DECODE_ONLY);
        queue(decoder, 2, 0);
        decoder.setPositionUs(5L);
        // One call decodes both and hands out an output only for the second.
        assertEquals(2, decoder.dequeueOutputBuffer().timeUs);
        assertEquals(Arrays.asList(1L, 2L), decoder.decoded);

        decoder.newData = false;
        queue(decoder, 3, 0);
        // The input is decoded, but with no new data there is nothing to hand out.
        assertNull(decoder.dequeueOutputBuffer());
        assertEquals(Arrays.asList(1L, 2L, 3L), decoder.decoded);
        // Every consumed input went back to the pool.
        assertEquals(10, freeInputs(decoder));
    }

    @Test
    public void onlyTheInputHandedOutMayBeQueuedOneAtATime() {
        TestDecoder decoder = new TestDecoder();
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        try {
            // A second input cannot be handed out while the first is still outstanding.
            decoder.dequeueInputBuffer();
            fail("second input handed out");
        } catch (IllegalStateException expected) {
        }
        try {
            decoder.queueInputBuffer(new SubtitleInputBuffer());
            fail("foreign input queued");
        } catch (IllegalArgumentException expected) {
        }
        try {
            decoder.queueInputBuffer(null);
            fail("null queued");
        } catch (IllegalArgumentException expected) {
        }
        decoder.queueInputBuffer(input);
        // Once the outstanding input is queued, a new one can be handed out.
        assertNotNull(decoder.dequeueInputBuffer());
    }

    @Test
    public void runsOutOfInputsAndOutputsUntilReleased() {
        TestDecoder decoder = new TestDecoder();
        for (int k = 0; k < 10; k++) {
            queue(decoder, k, 0);
        }
        // All ten inputs are queued, so none is free.
        assertNull(decoder.dequeueInputBuffer());
        decoder.setPositionUs(100L);
        SubtitleOutputBuffer first = decoder.dequeueOutputBuffer();
        SubtitleOutputBuffer second = decoder.dequeueOutputBuffer();
        assertNotNull(second);
        // Only two outputs exist, so a third cannot be handed out while both are held; only times
        // 0 and 1 have been decoded.
        assertNull(decoder.dequeueOutputBuffer());
        assertEquals(Arrays.asList(0L, 1L), decoder.decoded);
        first.release();
        // Releasing one output lets the next due input, time 2, be decoded.
        assertEquals(2, decoder.dequeueOutputBuffer().timeUs);
        // The three decoded inputs are free again.
        for (int k = 0; k < 3; k++) {
            // Exactly three inputs are free (times 0 to 2), so three queue calls succeed and the
            // next dequeue returns null.
            queue(decoder, 10 + k, 0);
        }
        assertNull(decoder.dequeueInputBuffer());
    }

    @Test
    public void flushReturnsQueuedAndOutstandingInputsAndResetsThePosition() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 1, 0);
        queue(decoder, 2, 0);
        decoder.setPositionUs(5L);
        // Takes an input and leaves it outstanding, so that flush must reclaim it too.
        decoder.dequeueInputBuffer();
        decoder.flush();
        // After the flush nothing is due and nothing was decoded: the queued inputs were dropped
        // along with position 5.
        assertNull(decoder.dequeueOutputBuffer());
        assertTrue(decoder.decoded.isEmpty());
        queue(decoder, 1, 0);
        // Time 1 is not due, so the flushed position is no longer 5.
        assertNull(decoder.dequeueOutputBuffer());
        // Only the one input queued after the flush is in use, so 9 of 10 are free. This shows
        // that the outstanding input also went back.
        assertEquals(9, freeInputs(decoder));
    }
}
