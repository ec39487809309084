package com.google.android.exoplayer2.g.a;

import com.google.android.exoplayer2.g.j;

/**
 * An output buffer of b that goes back to its owner's pool when released.
 */
final class c extends j {
    private final b owner;

    public c(b owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        owner.a(this);
    }
}
