/*
 * Search result callbacks: a whole page through addResults, or single results through addResult
 * closed by notifyUpdated; also empty pages, moving on to the next source, and errors.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives a source's search results, page by page or one manga at a time.
 */
public interface FilterConfig {
    void addResults(ArrayList<MangaInfo> results);

    void addResult(MangaInfo result);

    /** Every result of a page sent one at a time through addResult has arrived. */
    void notifyUpdated();

    /** The page held no result. */
    void onNoResult();

    void searchNextSource();

    void onSearchError(IOException e);
}
