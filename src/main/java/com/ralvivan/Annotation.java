package com.ralvivan;

/**
 * The series point that a screen point selects; ChartPainter selects none.
 */
public class Annotation {
}
