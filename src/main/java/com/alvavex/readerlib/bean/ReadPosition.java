/*
 * Marks a span of text by a start and an end triple of paragraph, element and character index.
 */
package com.alvavex.readerlib.bean;

public class ReadPosition {

    public int start_paragraphIndex;
    public int start_elementIndex;
    public int start_charIndex;
    public int end_paragraphIndex;
    public int end_elementIndex;
    public int end_charIndex;

    /**
     * Takes the start triple first, then the end, each ordered paragraph, element, char; swapping
     * arguments silently shifts the span, since nothing is checked.
     */
    public ReadPosition(int start_paragraphIndex, int start_elementIndex, int start_charIndex, int end_paragraphIndex, int end_elementIndex, int end_charIndex) {
        this.start_paragraphIndex = start_paragraphIndex;
        this.start_elementIndex = start_elementIndex;
        this.start_charIndex = start_charIndex;
        this.end_paragraphIndex = end_paragraphIndex;
        this.end_elementIndex = end_elementIndex;
        this.end_charIndex = end_charIndex;
    }
}
