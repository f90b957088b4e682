/*
 * Callbacks for a drag beyond the first or last page, each carrying the edge code and, for
 * onOverScroll, a movement delta, plus two lifecycle hooks.
 */
package com.telroza.manga_fans.dialog;

/**
 * The reader screen's presenter as the reader sees it: pulls past either end, given with the
 * edge (0 left, 1 right, 2 top, 3 bottom), and the screen's start and stop.
 */
public interface PageChangeListener {
    void onOverScrollStart(int direction);

    void onOverScroll(int direction, float delta);

    void onOverScrollCancel(int direction);

    void onOverScrollEnd(int direction);

    void onStartHook();

    void onStopHook();
}
