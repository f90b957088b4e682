/*
 * Two callbacks: a progress pair to display, and a page number to open.
 */
package com.telroza.manga_fans.ui;

/**
 * Reader menu side of page changes: the progress to show, and the page the user asks for.
 */
public interface PageChangeListener {
    void onPageProgress(int what, int page);

    void onPageRequested(int page);
}
