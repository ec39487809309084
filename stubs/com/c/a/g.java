package com.c.a;

/**
 * Stand-in for the colour-picker dialog library's selection listener (no registry here serves the
 * library): hears the colour that a tap in the picker {@link e} selects.
 */
public interface g {
    void a(int color);
}
