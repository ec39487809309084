package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer's Subtitle: the result of decoding, as a decoder built on
 * com.google.android.exoplayer2.text.cea.CeaDecoder makes it.
 */
public interface Subtitle {
}
