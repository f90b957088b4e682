package com.telroza.manga_fans.components.reader;

/**
 * Reports paging and scroll state, and when a page finishes loading.
 */
public interface ReaderPageListener {
    void onPageScrolled(int position, float positionOffset);
    void onPageSelected(int position);
    void onPageScrollStateChanged(int state);
    void onPageLoaded(int position);
}
