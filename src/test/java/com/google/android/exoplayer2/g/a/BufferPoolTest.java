package com.google.android.exoplayer2.g.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.g.e_2;
import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.g.j;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The buffer pool of b, driven through a minimal decoder: ten inputs, two outputs, queued inputs
 * released in time order up to the position.
 */
public class BufferPoolTest {
    private static final int DECODE_ONLY = 0x80000000;

    /** Records the time of every input it decodes; f() says whether decoding gave a result. */
    static class TestDecoder extends b {
        final List<Long> decoded = new ArrayList<>();
        final e_2 result = new e_2() {};
        boolean newData = true;

        @Override
        protected void a(i inputBuffer) {
            decoded.add(inputBuffer.f);
        }

        @Override
        protected boolean f() {
            return newData;
        }

        @Override
        protected e_2 g() {
            return result;
        }

        @Override
        public String a() {
            return "test";
        }
    }

    private static i queue(b decoder, long time, int flags) {
        i input = decoder.i();
        input.f = time;
        input.b(flags);
        decoder.b(input);
        return input;
    }

    /** Counts the free inputs by taking and queuing them all, then flushes them back. */
    private static int freeInputs(b decoder) {
        int count = 0;
        for (i input = decoder.i(); input != null; input = decoder.i()) {
            input.f = 1000 + count++;
            decoder.b(input);
        }
        decoder.d();
        return count;
    }

    @Test
    public void decodesAnInputAndRecyclesTheOutput() {
        TestDecoder decoder = new TestDecoder();
        f asDecoder = decoder;
        i input = (i) asDecoder.b();
        input.f = 3;
        asDecoder.a((Object) input);
        asDecoder.a(10L);
        j output = (j) asDecoder.c();
        assertEquals(3, output.f);
        assertSame(decoder.result, output.g);
        assertFalse(output.c());
        assertEquals(Arrays.asList(3L), decoder.decoded);
        assertNull(asDecoder.c());
        output.release();
        assertNull(output.g);
    }

    @Test
    public void releasesInTimeOrderUpToThePosition() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 9, 0);
        queue(decoder, 3, 0);
        queue(decoder, 4, 0);
        decoder.a(5L);
        j first = decoder.h();
        assertEquals(3, first.f);
        first.release();
        j second = decoder.h();
        assertEquals(4, second.f);
        second.release();
        assertNull(decoder.h());
        assertEquals(Arrays.asList(3L, 4L), decoder.decoded);
        decoder.a(9L);
        assertEquals(9, decoder.h().f);
    }

    @Test
    public void endOfStreamGivesAFlaggedOutputWithoutDecoding() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 1, 4);
        queue(decoder, 2, 0);
        decoder.a(2L);
        j output = decoder.h();
        assertTrue(output.c());
        assertNull(output.g);
        assertTrue(decoder.decoded.isEmpty());
        // The other input stays queued.
        assertEquals(2, decoder.h().f);
    }

    @Test
    public void decodeOnlyOrNoNewDataGivesNoOutput() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 1, DECODE_ONLY);
        queue(decoder, 2, 0);
        decoder.a(5L);
        // One call decodes both and hands out an output only for the second.
        assertEquals(2, decoder.h().f);
        assertEquals(Arrays.asList(1L, 2L), decoder.decoded);

        decoder.newData = false;
        queue(decoder, 3, 0);
        assertNull(decoder.h());
        assertEquals(Arrays.asList(1L, 2L, 3L), decoder.decoded);
        // Every consumed input went back to the pool.
        assertEquals(10, freeInputs(decoder));
    }

    @Test
    public void onlyTheInputHandedOutMayBeQueuedOneAtATime() {
        TestDecoder decoder = new TestDecoder();
        i input = decoder.i();
        try {
            decoder.i();
            fail("second input handed out");
        } catch (IllegalStateException expected) {
        }
        try {
            decoder.b(new i());
            fail("foreign input queued");
        } catch (IllegalArgumentException expected) {
        }
        try {
            decoder.b((i) null);
            fail("null queued");
        } catch (IllegalArgumentException expected) {
        }
        decoder.b(input);
        assertNotNull(decoder.i());
    }

    @Test
    public void runsOutOfInputsAndOutputsUntilReleased() {
        TestDecoder decoder = new TestDecoder();
        for (int k = 0; k < 10; k++) {
            queue(decoder, k, 0);
        }
        assertNull(decoder.i());
        decoder.a(100L);
        j first = decoder.h();
        j second = decoder.h();
        assertNotNull(second);
        assertNull(decoder.h());
        assertEquals(Arrays.asList(0L, 1L), decoder.decoded);
        first.release();
        assertEquals(2, decoder.h().f);
        // The three decoded inputs are free again.
        for (int k = 0; k < 3; k++) {
            queue(decoder, 10 + k, 0);
        }
        assertNull(decoder.i());
    }

    @Test
    public void flushReturnsQueuedAndOutstandingInputsAndResetsThePosition() {
        TestDecoder decoder = new TestDecoder();
        queue(decoder, 1, 0);
        queue(decoder, 2, 0);
        decoder.a(5L);
        decoder.i();
        decoder.d();
        assertNull(decoder.h());
        assertTrue(decoder.decoded.isEmpty());
        queue(decoder, 1, 0);
        assertNull(decoder.h());
        assertEquals(9, freeInputs(decoder));
    }
}
