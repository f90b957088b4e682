/*
 * Base AsyncTask for parsing a popular-list page off the UI thread and reporting it to the
 * source's chapter listener. Subclasses override parsePopular. The result is judged against the
 * source's current and start pages. This tells a source with nothing at all apart from a later
 * page that happens to be empty. Nothing is reported when no chapter listener is set.
 */
package com.telroza.manga_fans.source.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

public class PopularListTask extends AsyncTask {


    protected BaseSource source;

    protected Object doInBackground(Object[] params) {
        return parsePopular((String[]) params);
    }

    protected void onPostExecute(Object o) {
        deliverPopular((ArrayList) o);
    }

    public PopularListTask(BaseSource source) {
        this.source = source;
    }

    protected ArrayList<MangaInfo> parsePopular(String... html) {

        // The base returns null, so a subclass that does not override this makes the source look
        // unavailable.
        return null;
    }

    /**
     * A null list means there is no more. An empty list signals no more only at or before the
     * start page; later empty pages go to onMangaListLoaded as an empty list.
     */
    protected void deliverPopular(ArrayList<MangaInfo> data) {

        super.onPostExecute(data);

        if (data == null) {
            if(this.source.getChapterListener()!= null)
                this.source.getChapterListener().onSourceUnavailable();
            return;
        }
        // With start page 0, an empty list on current page 0 means unavailable, while an empty
        // list on page 2 goes to onMangaListLoaded as an empty list. ReadMngParser search sets the
        // start page to 0.
        if (data.size() == 0 && this.source.getCurrentPage() <= this.source.getStartPage()) {
            if(this.source.getChapterListener()!= null){
                this.source.getChapterListener().onSourceUnavailable();
            }
        } else {
            if(this.source.getChapterListener()!= null){
                if (data == null) {
                    this.source.getChapterListener().onLoadError(new IOException("LOAD ERROR +AND JSONUP LOAD ERROR @BasePopular"));
                    return;
                }
                // A non-empty list always lands here, whatever the page.
                this.source.getChapterListener().onMangaListLoaded(data);
            }

        }

    }

}
