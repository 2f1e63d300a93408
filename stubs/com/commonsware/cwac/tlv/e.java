package com.commonsware.cwac.tlv;

/**
 * Stand-in for the drag-and-drop list's drop listener.
 */
public interface e {
    /**
     * A row dragged from list position {@code from} was dropped on position {@code to}.
     */
    void a(int from, int to);
}
