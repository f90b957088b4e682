/*
 * Base AsyncTask for turning a chapter's HTML into its page list off the UI thread and handing the
 * result to the source's page callback. Subclasses override parsePages; doInBackground runs it and
 * onPostExecute passes its result to deliverPages. The manga and chapter given to the constructor
 * come back with the pages so the callback knows which chapter they belong to.
 */
package com.telroza.manga_fans.source.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

public class ChapterPagesTask extends AsyncTask {

    protected MangaInfo info;
    protected Chapter chapter;
    protected BaseSource source;

    /**
     * Callers pass a String array to execute, so the varargs array can be cast to String[].
     */
    protected Object doInBackground(Object[] params) {
        return parsePages((String[]) params);
    }

    /**
     * Runs on the UI thread, so callbacks reached through deliverPages run there too.
     */
    protected void onPostExecute(Object o) {
        deliverPages((ArrayList) o);
    }

    public ChapterPagesTask(BaseSource source, MangaInfo info, Chapter chapter) {
        this.source = source;
        this.info = info;
        this.chapter = chapter;
    }

    /**
     * The base returns null, so a subclass that does not override this always reports a load
     * error.
     */
    protected ArrayList<MangaPage> parsePages(String... params) {
        return null;
    }

    /**
     * A null list is reported through the page callback as an error, and pages are delivered;
     * both only when the callback is set.
     */
    protected void deliverPages(ArrayList<MangaPage> pages) {
        if (pages == null) {
            if (this.source.getPageCallback() != null)
                this.source.getPageCallback().onChapterPagesResolveError(new IOException("Load Error"));
            return;
        }
        if (this.source.getPageCallback() != null) {
            this.source.getPageCallback().onChapterPagesResolved(this.info, this.chapter, pages);
        }

    }
}
