/*
 * Base AsyncTask for parsing a list of manga pages off the UI thread and passing it to the
 * source's task factory. Subclasses override parseList. A null result becomes onLoadError.
 * Otherwise checkUpdate picks between onPreloadPagesLoaded and onPagesLoaded.
 */
package com.telroza.manga_fans.source.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

public class PageListTask extends AsyncTask {

    protected BaseSource source;
    /**
     * Fixed in the constructor, so one task always reports through the same one of the two
     * callbacks.
     */
    protected boolean checkUpdate = false;

    protected Object doInBackground(Object[] params) {
        return parseList((String[]) params);
    }

    protected void onPostExecute(Object o) {
        deliverList((ArrayList) o);
    }

    public PageListTask(BaseSource source, boolean checkUpdate) {
        this.source = source;
        this.checkUpdate = checkUpdate;
    }

    protected ArrayList<MangaPage> parseList(String... html) {

        // The base returns null, so a subclass that does not override this reports a load error.
        return null;
    }

    protected void deliverList(ArrayList<MangaPage> list) {
        // With no task factory, nothing is reported, even for a null list.
        if (this.source.getTaskFactory() != null) {
            if (list == null) {
                this.source.getTaskFactory().onLoadError(new IOException("Load Error @BasePage"));
                return;
            }
            if (!checkUpdate) {
                this.source.getTaskFactory().onPagesLoaded(list);
            } else {
                this.source.getTaskFactory().onPreloadPagesLoaded(list);
            }

        }
    }

}
