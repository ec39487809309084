package com.google.android.exoplayer2.g;

/**
 * The result of decoding, as the decoder built on com.google.android.exoplayer2.g.a.b makes it.
 */
public interface e_2 {
}
