package com.google.android.exoplayer2.g.a;

import com.google.android.exoplayer2.g.e_2;
import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.g.j;

import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Buffer pool: ten i buffers start in c and two j outputs start in d. Queued inputs wait in e,
 * which keeps them in i's natural order.
 */
abstract class b implements f {
    private static final int a = 10;
    private static final int b = 2;
    private i f;
    private long g;
    private final LinkedList<i> c = new LinkedList<>();
    private final LinkedList<j> d = new LinkedList<>();
    private final TreeSet<i> e = new TreeSet<>();

    protected abstract void a(i inputBuffer);

    protected abstract boolean f();

    protected abstract e_2 g();

    public b() {
        // These are the only buffers ever handed out. Once d is empty, h() returns null, and once
        // c is empty, i() returns null.
        for (int inputCount = 0; inputCount < 10; inputCount++) {
            this.c.add(new i());
        }
        for (int outputCount = 0; outputCount < 2; outputCount++) {
            this.d.add(new c(this));
        }
    }

    private void c(i inputBuffer) {
        // Every input taken off e or f passes through here: a() is called and the buffer goes back
        // to c.
        inputBuffer.a();
        this.c.add(inputBuffer);
    }

    @Override // com.google.android.exoplayer2.g.f
    public abstract String a();

    @Override // com.google.android.exoplayer2.g.f
    public void a(long g) {
        // g is the cutoff that h() uses: only queued inputs whose f is at most g are released.
        this.g = g;
    }

    protected void a(j buffer) {
        buffer.a();
        this.d.add(buffer);
    }

    @Override // com.google.android.exoplayer2.g.f
    public void a(Object buffer) {
        b((i) buffer);
    }

    @Override // com.google.android.exoplayer2.g.f
    public Object b() {
        return i();
    }

    public void b(i buffer) {
        // Only the buffer last handed out by i() may be queued. Clearing f lets i() hand out
        // another.
        com.google.android.exoplayer2.j.a_2.a(buffer != null);
        com.google.android.exoplayer2.j.a_2.a(buffer == this.f);
        this.e.add(buffer);
        this.f = null;
    }

    @Override // com.google.android.exoplayer2.g.f
    public Object c() {
        return h();
    }

    @Override // com.google.android.exoplayer2.g.f
    public void d() {
        // Returns all queued inputs and any outstanding one to c. Outputs already handed out stay
        // with the caller.
        this.g = 0L;
        while (!this.e.isEmpty()) {
            c(this.e.pollFirst());
        }
        i inputBuffer = this.f;
        if (inputBuffer != null) {
            c(inputBuffer);
            this.f = null;
        }
    }

    @Override // com.google.android.exoplayer2.g.f
    public void e() {
    }

    public j h() {
        if (this.d.isEmpty()) {
            return null;
        }
        // Example: with g = 5 and queued f values 3, 4 and 9, only 3 and 4 are considered. One
        // call may consume several inputs when f() is false or l_() is true.
        while (!this.e.isEmpty() && this.e.first().f <= this.g) {
            i inputBuffer = this.e.pollFirst();
            if (inputBuffer.c()) {
                j outputBuffer = this.d.pollFirst();
                // Checked before a(inputBuffer), so this input gets no decoding.
                outputBuffer.b(4);
                c(inputBuffer);
                return outputBuffer;
            }
            a(inputBuffer);
            if (f()) {
                e_2 result = g();
                if (!inputBuffer.l_()) {
                    j outputBuffer = this.d.pollFirst();
                    outputBuffer.a(inputBuffer.f, result, 0L);
                    c(inputBuffer);
                    return outputBuffer;
                }
            }
            c(inputBuffer);
        }
        return null;
    }

    public i i() {
        // Only one input may be out at a time. Call b(i) or d() before calling i() again.
        com.google.android.exoplayer2.j.a_2.b(this.f == null);
        if (this.c.isEmpty()) {
            return null;
        }
        this.f = this.c.pollFirst();
        return this.f;
    }
}
