package com.c.a;

/**
 * Stand-in for the colour-picker dialog library's change listener (no registry here serves the
 * library): hears every colour that becomes the chosen one in the picker {@link e}.
 */
public interface f {
    void a(int color);
}
