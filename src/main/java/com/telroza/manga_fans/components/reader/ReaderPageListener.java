package com.telroza.manga_fans.components.reader;

/**
 * Told which page the user picked, for example in the page thumbnails.
 */
public interface ReaderPageListener {
    void onPageSelected(int position);
}
