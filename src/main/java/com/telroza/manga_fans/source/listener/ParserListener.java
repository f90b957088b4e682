/*
 * One callback naming, by index, a saved page whose file could not be read.
 */
package com.telroza.manga_fans.source.listener;

/**
 * Told when a downloaded page's file cannot be read, so that the page is loaded from the network.
 */
public interface ParserListener {
    void onPageLoadFailed(int pageIndex);
}
